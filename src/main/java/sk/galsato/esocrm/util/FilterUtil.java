/*
 * Builds single-column filter expressions and supplies the choices a filter editor offers: which
 * operators suit a column's class category, the default operator, the function names, and how many
 * months a relative date filter spans. getExpression is the entry point. It wraps the column
 * reference in an optional function through getColumnExp, turns the entered value into a Value or
 * a column Reference through getValueExp, and joins them in a binary or unary expression according
 * to the operator's operand count. Both helpers drop upper-case functions for non-string columns,
 * so the column side and the value side are treated alike.
 */
package sk.galsato.esocrm.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Function;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.UnExpression;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.ColumnInfo;

public class FilterUtil {

	public static final String MAIN_FILTER_DELIMITER = ";";

	public static final String DATE_FILTER_PREFIX = "#dateFilter#";

	public static final String DATE_FILTER_NONE = "none";
	public static final String DATE_FILTER_CURRENT_DAY = "currentDay";
	public static final String DATE_FILTER_PREVIOUS_DAY = "previousDay";
	public static final String DATE_FILTER_CURRENT_MONTH = "currentMonth";
	public static final String DATE_FILTER_2_MONTHS = "2Months";
	public static final String DATE_FILTER_3_MONTHS = "3Months";
	public static final String DATE_FILTER_6_MONTHS = "6Months";
	public static final String DATE_FILTER_CURRENT_YEAR = "currentYear";

	/**
	 * Maps relative date filter codes to month counts. Codes not listed here, such as currentDay,
	 * previousDay or none, get null from getDateFilterNumberOfMonths.
	 */
	private static final Map DATE_FILTER_MONTHS = new HashMap();

	static {
		DATE_FILTER_MONTHS.put(DATE_FILTER_CURRENT_MONTH, new Integer(1));
		DATE_FILTER_MONTHS.put(DATE_FILTER_2_MONTHS, new Integer(2));
		DATE_FILTER_MONTHS.put(DATE_FILTER_3_MONTHS, new Integer(3));
		DATE_FILTER_MONTHS.put(DATE_FILTER_6_MONTHS, new Integer(6));
	}

	/**
	 * Offered when no class name is given, and for every category that the two checks in
	 * getValidOperators do not narrow, such as string or boolean.
	 */
	private static final Operator[] OPER_ALL = new Operator[] { Operator.GREATER_EQUAL, Operator.GREATER, Operator.EQUAL,
			Operator.DIFFERENT, Operator.LESS, Operator.LESS_EQUAL, Operator.STARTS_WITH, Operator.NOT_STARTS_WITH, Operator.ENDS_WITH,
			Operator.NOT_ENDS_WITH, Operator.CONTAINS, Operator.NOT_CONTAINS, Operator.IS_NULL, Operator.IS_NOT_NULL, Operator.IN,
			Operator.NOT_IN, Operator.IN_RANGE, Operator.NOT_IN_RANGE, Operator.LIKE, Operator.NOT_LIKE };

	/**
	 * Numeric and date-like columns get only comparison, null, list and range operators, with no
	 * string-pattern matching.
	 */
	private static final Operator[] OPER_NUMERIC = new Operator[] { Operator.GREATER_EQUAL, Operator.GREATER, Operator.EQUAL,
			Operator.DIFFERENT, Operator.LESS, Operator.LESS_EQUAL, Operator.IS_NULL, Operator.IS_NOT_NULL, Operator.IN, Operator.NOT_IN,
			Operator.IN_RANGE, Operator.NOT_IN_RANGE };

	/**
	 * Code columns keep the pattern operators but none of their negated forms, and neither NOT_IN
	 * nor NOT_IN_RANGE.
	 */
	private static final Operator[] OPER_CODE = new Operator[] { Operator.GREATER_EQUAL, Operator.GREATER, Operator.EQUAL, Operator.DIFFERENT,
			Operator.LESS, Operator.LESS_EQUAL, Operator.STARTS_WITH, Operator.ENDS_WITH, Operator.CONTAINS, Operator.IS_NULL, Operator.IS_NOT_NULL,
			Operator.IN, Operator.IN_RANGE, Operator.LIKE };

	public static final String FUNCTION_NONE = "-";
	public static final String FUNCTION_UPPER = "Upper";
	public static final String FUNCTION_UPPER_ASCII = "UpperASCII";
	public static final String FUNCTION_ABS = "Abs";
	public static final String FUNCTION_TRANSLATE_CODE = "TranslateCode";

	/**
	 * TranslateCode is left out, so getValidFunctionNames never offers it. The array itself is
	 * returned, so a caller writing into it changes the list for every later caller.
	 */
	private static final String FUNCTIONS[] = new String[] { FUNCTION_NONE, FUNCTION_ABS, FUNCTION_UPPER,
			FUNCTION_UPPER_ASCII };

	/**
	 * Pairs each pattern operator with a plain comparison. Any operator not listed, such as LIKE,
	 * gets null from getOperatorAlt.
	 */
	private static Map operatorsAltMap = new HashMap();

	static {
		operatorsAltMap.put(Operator.STARTS_WITH, Operator.GREATER_EQUAL);
		operatorsAltMap.put(Operator.ENDS_WITH, Operator.LESS_EQUAL);
		operatorsAltMap.put(Operator.CONTAINS, Operator.EQUAL);
	}

	public static final String EXPENDABLE_FILTER_ALL = "VSETKY";

	FilterUtil() {
	}

	/**
	 * With countOnly the class is ignored and a new array of the six plain comparisons is
	 * returned. Otherwise the method starts from OPER_ALL and narrows it by category: for example,
	 * a date column gets OPER_NUMERIC, so STARTS_WITH is not offered.
	 */
	public static Operator[] getValidOperators(String className, boolean countOnly) {
		if (countOnly) {
			return new Operator[] { Operator.GREATER_EQUAL, Operator.GREATER, Operator.EQUAL, Operator.DIFFERENT, Operator.LESS, Operator.LESS_EQUAL };
		}
		Operator[] retVal = OPER_ALL;
		if (className == null) {
			return retVal;
		}

		int category = ClassUtil.getCategory(className);
		if (category == ClassUtil.CATEGORY_CODE) {
			retVal = OPER_CODE;
		}
		// numeric and date categories
		if (category == ClassUtil.CATEGORY_NUMERIC || category == ClassUtil.CATEGORY_FLOAT || category == ClassUtil.CATEGORY_DATE
				|| category == ClassUtil.CATEGORY_DATETIME || category == ClassUtil.CATEGORY_TIME) {
			retVal = OPER_NUMERIC;
		}

		return retVal;
	}

	public static Operator getDefaultOperator(ColumnInfo columnInfo) {
		if (columnInfo == null) {
			return null;
		}
		return getDefaultOperator(columnInfo.getClassName());
	}

	/**
	 * String, code and boolean columns default to STARTS_WITH. Every other category, time
	 * included, ends up with GREATER_EQUAL, because the numeric cases and the default branch set
	 * the same value. A null class gives null.
	 */
	static Operator getDefaultOperator(String className) {
		if (className == null) {
			return null;
		}
		Operator defOper = Operator.GREATER_EQUAL;
		int category = ClassUtil.getCategory(className);
		switch (category) {
		case ClassUtil.CATEGORY_BOOLEAN:
		case ClassUtil.CATEGORY_STRING:
		case ClassUtil.CATEGORY_CODE:
			defOper = Operator.STARTS_WITH;
			break;
		case ClassUtil.CATEGORY_NUMERIC:
		case ClassUtil.CATEGORY_FLOAT:
		case ClassUtil.CATEGORY_DATE:
		case ClassUtil.CATEGORY_DATETIME:
			defOper = Operator.GREATER_EQUAL;
			break;
		default:
			defOper = Operator.GREATER_EQUAL;
			break;
		}
		return defOper;
	}

	public static String[] getValidFunctionNames() {
		return FUNCTIONS;
	}

	public static Operator getOperatorAlt(Operator oper) {
		return (Operator) operatorsAltMap.get(oper);
	}

	/**
	 * Any value that is not a String, null included, gives null. For example, "abc" becomes "ABC"
	 * with Upper; UpperASCII first upper-cases it and then passes it through
	 * StringUtil.toASCIIString. Other names, such as Abs, leave the string unchanged.
	 */
	public static String convertValue(String javaFunction, Object value) {
		if (!(value instanceof String)) {
			return null;
		}
		String ret = String.valueOf(value);
		if (FUNCTION_UPPER.equals(javaFunction) || FUNCTION_UPPER_ASCII.equals(javaFunction)) {
			ret = ret.toUpperCase();
			if (FUNCTION_UPPER_ASCII.equals(javaFunction)) {
				ret = StringUtil.toASCIIString(ret);
			}
		}
		return ret;
	}

	public static Integer getDateFilterNumberOfMonths(String filterCode) {
		return (Integer) DATE_FILTER_MONTHS.get(filterCode);
	}

	/**
	 * Returns null when the operator or the column is missing. Two-operand operators compare the
	 * column with the value. Any other operand count builds a unary expression on the column
	 * alone, and the value is ignored.
	 */
	public static Expression getExpression(String javaFunction, ColumnInfo columnInfo, Operator operator, Object value) throws ParseException {
		if (operator == null || columnInfo == null) {
			return null;
		}
		String className = columnInfo.getClassName();
		Expression retVal = null;

		if (operator.getOperandsCount() == 2) {
			Expression column = getColumnExp(columnInfo.getId(), className, javaFunction);
			Expression val = getValueExp(value, className, operator, javaFunction);

			retVal = new BinExpression(column, val, operator);
		} else {
			Expression column = getColumnExp(columnInfo.getId(), className, javaFunction);
			retVal = new UnExpression(column, operator);
		}
		return retVal;
	}

	private static Expression getColumnExp(String columnId, String className, String javaFunction) {

		// upper-case functions apply only to string columns
		if ((FilterUtil.FUNCTION_UPPER.equals(javaFunction) || FilterUtil.FUNCTION_UPPER_ASCII.equals(javaFunction))
				&& ClassUtil.getCategory(className) != ClassUtil.CATEGORY_STRING) {
			// For example, Upper on a numeric column is reduced to "-", so a bare Reference is
			// returned.
			javaFunction = "-";
		}

		Expression retVal = new Reference(columnId);

		// Any other name, Abs or an unknown one included, wraps the reference in a Function of
		// that name with a single argument.
		if (!"-".equals(javaFunction)) {
			retVal = new Function(javaFunction, new Expression[] { retVal });
		}

		return retVal;
	}

	private static Expression getValueExp(Object value, String className, Operator operator, String javaFunction) throws ParseException {
		// A ColumnInfo value compares the column with another column. No function is applied to
		// this side.
		if (value instanceof ColumnInfo) {
			return new Reference(((ColumnInfo) value).getId());
		}
		// Besides ColumnInfo, only String values pass this cast; any other type throws
		// ClassCastException.
		String val = (String) value;
		if ((FilterUtil.FUNCTION_UPPER.equals(javaFunction) || FilterUtil.FUNCTION_UPPER_ASCII.equals(javaFunction))
				&& ClassUtil.getCategory(className) != ClassUtil.CATEGORY_STRING) {
			// Applies the same downgrade as getColumnExp, so the value is converted exactly when
			// the column side is wrapped.
			javaFunction = "-";
		}
		val = convertValue(javaFunction, val);
		// For IN and NOT_IN the text is a comma-separated list. For example, "A,B,C" becomes a
		// Value holding the array {"A","B","C"}.
		if (operator.equals(Operator.IN) || operator.equals(Operator.NOT_IN)) {
			List l = tokenize(val, className);
			return new Value(l.toArray(), className);
		} else {
			return new Value(val, className);
		}
	}

	/**
	 * StringTokenizer skips empty tokens and keeps spaces, so "A,,B" gives two elements and " B"
	 * keeps its leading space.
	 */
	private static List<Object> tokenize(String in, String className) throws ParseException {
		StringTokenizer st = new StringTokenizer(in, ",");
		List<Object> ret = new ArrayList<Object>(10);
		while (st.hasMoreTokens()) {
			String strVal = st.nextToken();
			ret.add(getValue(strVal, className));
		}
		return ret;
	}

	/**
	 * Returns the token unchanged and does not use className, so list values stay Strings.
	 */
	private static Object getValue(String strVal, String className) throws ParseException {
		return strVal;
	}

}
