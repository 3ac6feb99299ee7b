/*
 * Base for turning expression trees into SQL text. Static tables map the null-test operators to
 * bare keywords and the pattern operators to value updaters built around like or not like.
 * Subclasses supply appendExpression and a SQLValueFormatter. appendValue renders an operand: it
 * quotes it by class name from a fixed set, passes dates through the formatter and doubles
 * apostrophes in everything else.
 */
package sk.galsato.esocrm.db;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Function;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Value;

public abstract class AbstractSQLExpressionGenerator {

	/**
	 * Operators written as a keyword alone, with no operand after them.
	 */
	static Map<Operator, String>		 operators;
	/**
	 * Each pattern updater gets the SQL keyword and two wildcard strings. STARTS_WITH passes %
	 * only as the last one, ENDS_WITH only as the middle one, and CONTAINS as both. The negated
	 * forms mirror them with not like.
	 */
	static Map<Operator, SQLValueUpdater> updaters;
	
	/* ulozene nazvy tried, ktore su medzi apostrofmi */
	private static Set<String>				quotedClasses;

	static {
		AbstractSQLExpressionGenerator.operators = new HashMap<Operator, String>();
		AbstractSQLExpressionGenerator.operators.put(Operator.IS_NULL, "is null");
		AbstractSQLExpressionGenerator.operators.put(Operator.IS_NOT_NULL, "is not null");

		AbstractSQLExpressionGenerator.updaters = new HashMap<Operator, SQLValueUpdater>();
		AbstractSQLExpressionGenerator.updaters.put(Operator.STARTS_WITH, new SQLValueUpdater("like", null, "%"));
		AbstractSQLExpressionGenerator.updaters.put(Operator.ENDS_WITH, new SQLValueUpdater("like", "%", null));
		AbstractSQLExpressionGenerator.updaters.put(Operator.CONTAINS, new SQLValueUpdater("like", "%", "%"));
		AbstractSQLExpressionGenerator.updaters.put(Operator.LIKE, new SQLValueUpdaterLike());
		AbstractSQLExpressionGenerator.updaters.put(Operator.NOT_STARTS_WITH, new SQLValueUpdater("not like", null, "%"));
		AbstractSQLExpressionGenerator.updaters.put(Operator.NOT_ENDS_WITH, new SQLValueUpdater("not like", "%", null));
		AbstractSQLExpressionGenerator.updaters.put(Operator.NOT_CONTAINS, new SQLValueUpdater("not like", "%", "%"));
		AbstractSQLExpressionGenerator.updaters.put(Operator.NOT_LIKE, new SQLValueUpdaterLike("not like"));

		quotedClasses = new HashSet<String>();
		quotedClasses.add("java.lang.String");
		quotedClasses.add("java.lang.Boolean");
		quotedClasses.add("java.util.Date");
		quotedClasses.add("java.sql.Date");
		quotedClasses.add("java.sql.Timestamp");
		quotedClasses.add("java.sql.Time");
	}

	AbstractSQLExpressionGenerator() {

    }

    /**
     * Exact match on the fully qualified name, so a subclass of a listed type is not quoted unless
     * it is listed itself.
     */
    boolean isClassQuoted(String clazz) {
		return quotedClasses.contains(clazz);
	}

	/**
	 * Metoda escaupe hodnoty v retazci, ktore evyzaduju uvodzovky, za
     * apostrofy.
	 */
	void appendEscaped(final StringBuffer buff, final String val) {
		int len = val.length();
		for (int i = 0; i < len; i++) {
			char ch = val.charAt(i);
			if (ch == '\'')
				buff.append('\'');
			buff.append(ch);
		}
	}

	/**
	 * Variant for like patterns: apostrophes are doubled and each _ or % gets the escape character
	 * in front. With a backslash, 50% becomes 50\% and no longer acts as a wildcard, provided the
	 * clause declares that escape.
	 */
	void appendEscaped(final StringBuffer buff, final String val, final char escape) {
		int len = val.length();
		for (int i = 0; i < len; i++) {
			char ch = val.charAt(i);
 			if (ch == '\'')
				buff.append('\'');
			else
				if ((ch == '_') || (ch == '%'))
					buff.append(escape);
			buff.append(ch);
		}
	}

	void appendValue(StringBuffer sb, Value value) {
		String clazz = value.getClassName();
		Object val = value.getValue();
		// When the declared type is only Object, the runtime class decides quoting; for example, a
		// String held as Object is still put in apostrophes.
		if (("java.lang.Object".equals(clazz)) && (val != null))
			clazz = val.getClass().getName();
		boolean quoted = isClassQuoted(clazz);
		if (quoted)
			sb.append('\'');
		// Every Date subtype goes through the subclass formatter. A Timestamp instance uses the
		// timestamp format, a declared class of java.sql.Time uses the time format, and anything
		// else uses the date format. Time is detected by the declared name, Timestamp by the
		// instance.
		if (Date.class.isAssignableFrom(val.getClass())) {
			SQLValueFormatter formatter = getValueFormatter();
			if (val instanceof Timestamp) {
				sb.append(formatter.formatTimestamp((Date)val));
			} else {
				 if (Time.class.getName().equals(clazz))
					 sb.append(formatter.formatTime((Date)val));
				 else
					sb.append(formatter.formatDate((Date)val));
			}
		} else {
			// Non-date values use toString with apostrophes doubled; numbers stay unquoted because
			// their classes are not in the quoted set.
			appendEscaped(sb, val.toString());
		}
		if (quoted)
			sb.append('\'');
	}

	public abstract void appendExpression(StringBuffer sb, Expression exp);

	abstract SQLValueFormatter getValueFormatter();

	/**
	 * The base version returns null for every function; subclasses can override it.
	 */
	Function transformFunction(final Function func) {
		return null;
	}

}
