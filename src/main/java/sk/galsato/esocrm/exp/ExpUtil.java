/*
 * Static helpers that build, search and convert expression trees. Builders join Reference and
 * Value leaves into BinExpression, UnExpression and NnExpression nodes, and date filters are made
 * from the current clock. Search helpers walk the tree recursively to find the Value, operator or
 * object compared with a given reference id, or to collect every referenced id. Conversion helpers
 * move expressions to and from XML strings through the XML element export and the parser.
 */
package sk.galsato.esocrm.exp;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.util.storage.StorableItem;
import sk.galsato.esocrm.util.xml.SAXUtil;

public class ExpUtil {

    private ExpUtil() {
	/*
	 * hidden constructor
	 */
    }

    /**
     * Each map value must be a Value; entries whose value is null or an empty string are skipped.
     * The rest are chained with AND, with the newest on the left. Example: keys a=1 then b=2 in
     * iteration order give (b=2) AND (a=1). The result is null when the map is null or every entry
     * is skipped.
     */
    public static Expression getExpression(Map items) {

	BinExpression exp = null;

	if (items == null) {
	    return null;
	}

	Iterator i = items.keySet().iterator();

	while (i.hasNext()) {
	    String idField = i.next().toString();
	    Value value = (Value) items.get(idField);
	    if ((value.getValue() == null) || (value.getValue().equals(""))) {
		continue;
	    } else {
		BinExpression tmpExp = new BinExpression(new Reference(idField),
			value, Operator.EQUAL);
		if (exp != null) {
		    exp = new BinExpression(tmpExp, exp, Operator.AND);
		} else {
		    exp = tmpExp;
		}
	    }
	}

	return exp;
    }

    /**
     * Najde hodnotu v binarnom vyraze. Do parametra idField vlozime nazov
     * parametra, ktoreho hodnotu chceme najst.
     * 
     * @param e --
     *            prehladavany vyraz
     * @param idField --
     *            nazov hladaneho parametra
     * @return hodnotu z definovaneho klucoveho stringu
     */
    public static Value getValueForBinExpression(Expression e, String idField) {
	BinExpression binExp;
	Expression leftPart;
	Expression rightPart;
	Value tmpValue;

	if (idField == null) {
	    return null;
	}

	if (!(e instanceof BinExpression)) {
	    return null;
	}

	binExp = (BinExpression) e;

	leftPart = binExp.getArgument(0);
	rightPart = binExp.getArgument(1);

	/*
	 * Kedze binarny vyraz zvycajne obsahuje dva podvyrazy navzajom
	 * prepojene, treba sa pozriet na oba Ak nachadzame na oboch stranach
	 * zlozene vyrazy, potom je pote to rekurzivna kombinatoricka uloha
	 */
	if (leftPart instanceof BinExpression) {
	    tmpValue = getValueForBinExpression(leftPart, idField);
	    if (tmpValue != null) {
		return tmpValue;
	    }
	}

	if (rightPart instanceof BinExpression) {
	    tmpValue = getValueForBinExpression(rightPart, idField);
	    if (tmpValue != null) {
		return tmpValue;
	    }
	}

	if ((leftPart instanceof Reference) && (rightPart instanceof Value)) {
	    Reference ref = (Reference) leftPart;
	    if (idField.equals(ref.getId())) {
		return (Value) rightPart;
	    }

	}

	return null;
    }

    /**
     * To iste ako getValueForBinExpression akurat vrati priamo hodnotu.
     * 
     * @param e --
     *            prehladavany vyraz
     * @param idField --
     *            co hladame
     * @param defaultValue --
     *            co vratit, ak sa hodnota nenajde
     * @return objekt.
     */
    public static Object getObjectForBinExpression(Expression e,
	    String idField, Object defaultValue) {

	// A missing match and a matched Value holding null both yield the default value.
	Object returnValue;

	Value val = getValueForBinExpression(e, idField);
	if (val == null) {
	    return defaultValue;
	}

	returnValue = val.getValue();
	if (returnValue == null) {
	    return defaultValue;
	}

	return returnValue;

    }

    /**
     * Looks only at the top node and ignores the reference id, returning the right Value of any
     * reference-to-value comparison.
     */
    public static Value getValueForSimpleBinExpression(Expression e) {
	BinExpression binExp;
	Expression leftPart;
	Expression rightPart;

	if (!(e instanceof BinExpression)) {
	    return null;
	}

	binExp = (BinExpression) e;

	leftPart = binExp.getArgument(0);
	rightPart = binExp.getArgument(1);

	if ((leftPart instanceof Reference) && (rightPart instanceof Value)) {
	    return (Value) rightPart;
	}

	return null;
    }

    public static String getStringFromExpression(Expression e) {
	// A null expression or a failed export gives an empty string; the failure is logged, not
	// thrown.
	StringWriter writer = new StringWriter();

	if (e != null) {
	    try {
		e.toXml().export(writer);
	    } catch (Exception ex) {
		Util.logException(ExpUtil.class, ex);
	    }
	}
	return writer.toString();
    }

    /**
     * Either bound may be null and is then left out. With both null the result is null, or only
     * "field IS NULL" when orNull is set. Example: both dates with orNull give ((f >= from) AND (f
     * <= to)) OR (f IS NULL).
     */
    public static Expression getDateBetweenFilter(String dateField, Date dateFrom, Date dateTo, boolean orNull) {
    	Expression dateFromExpression;
    	if (dateFrom != null)
    		dateFromExpression = new BinExpression(new Reference(dateField), new Value(dateFrom), Operator.GREATER_EQUAL);
    	else
    		dateFromExpression = null;
    	
    	Expression dateToExpression;
    	if (dateTo != null)
    		dateToExpression = new BinExpression(new Reference(dateField), new Value(dateTo), Operator.LESS_EQUAL);
    	else
    		dateToExpression = null;

    	Expression filterExpression = concat(dateFromExpression, dateToExpression, Operator.AND);
    	
    	if (orNull) {
    		return concat(filterExpression, new UnExpression(new Reference(dateField), Operator.IS_NULL), Operator.OR);
    	}
    	else return filterExpression;
    }
    
    /**
     * A null side is dropped so no node gets a null operand; both null returns null.
     */
    public static Expression concat(Expression left, Expression right, Operator op) {
    	if (left != null) {
    		if (right != null)
    			return new BinExpression(left,right,op);
    		else
    			return left;
    	}
    	else return right;// if this is null, so be it
    }
    
    public static Expression getEqualExpression(Reference ref, Object obj) {
	// A null object becomes an IS NULL test rather than an equality with a null Value.
	if (obj == null) {
	    return new UnExpression(ref, Operator.IS_NULL);
	} else {
	    return new BinExpression(ref, new Value(obj), Operator.EQUAL);
	}
    }

    public static Set<String> getAllReferences(Expression exp) {
	// One set is filled through the whole recursion, so an id used several times is listed once.
	return getAllReferences(exp, new HashSet(), false);
    }

    public static Set getAllReferencesIncludingFunctionsArguments(Expression expression) {
	return getAllReferences(expression, new HashSet(), true);
    }

    
    private static Set getAllReferences(Expression exp, Set refs, boolean includeFunctionArguments) {

        // Function arguments are searched only when asked; otherwise a Function is handled only by
        // the Reference and OpExpression branches below.
        if ((includeFunctionArguments) && (exp instanceof Function)) {
            Function f = (Function)exp;
            for (int i = 0; i < f.getArgumentCount(); i++) {
                getAllReferences(f.getArgument(i), refs, includeFunctionArguments);
            }
        }
        else
	if (exp instanceof Reference) {
	    refs.add(((Reference) exp).getId());
	} else if (exp instanceof OpExpression) {
	    for (int i = 0; i < ((OpExpression) exp).getArgumentCount(); i++) {
		getAllReferences(((OpExpression) exp).getArgument(i), refs, includeFunctionArguments);
	    }
	}
	return refs;
    }

    public static Value getValueForExpression(Expression e, String idField) {
	// Unlike the binary search above, this checks the node itself before its children and walks
	// any OpExpression of any arity. Arguments are tried in order and the first non-null result is
	// returned.
	OpExpression binExp;
	Expression arg;
	Value tmpValue;

	if (idField == null) {
	    return null;
	}

	if (!(e instanceof OpExpression)) {
	    return null;
	}

	binExp = (OpExpression) e;


	if (binExp.getArgumentCount() == 2)
	if ((binExp.getArgument(0) instanceof Reference) && (binExp.getArgument(1) instanceof Value)) {
	    Reference ref = (Reference) binExp.getArgument(0);
	    if (idField.equals(ref.getId())) {
		return (Value) binExp.getArgument(1);
	    }

	}

	for (int i = 0; i < binExp.getArgumentCount(); i++) {
	    arg = binExp.getArgument(i);

	if (arg instanceof OpExpression) {
	    tmpValue = getValueForExpression(arg, idField);
	    if (tmpValue != null) {
		return tmpValue;
	    }
	}
	}

	return null;
    }

    public static Operator getOperatorForExpression(Expression e, String idField) {
	// Uses the same order as the value search but returns the operator of the matching
	// reference-to-value node, for example GREATER_EQUAL for f >= 5.
	OpExpression binExp;
	Expression arg;
	Operator tmpValue;

	if (idField == null) {
	    return null;
	}

	if (!(e instanceof OpExpression)) {
	    return null;
	}

	binExp = (OpExpression) e;

	// check whole supplied expression
	if (binExp.getArgumentCount() == 2)
	if ((binExp.getArgument(0) instanceof Reference) && (binExp.getArgument(1) instanceof Value)) {
	    Reference ref = (Reference) binExp.getArgument(0);
	    if (idField.equals(ref.getId())) { // found reference
		return binExp.getOperator();
	    }

	}

	// check partial expressions
	for (int i = 0; i < binExp.getArgumentCount(); i++) {
	    arg = binExp.getArgument(i);

	if (arg instanceof OpExpression) {
	    tmpValue = getOperatorForExpression(arg, idField);
	    if (tmpValue != null) {
		return tmpValue;
	    }
	}
	}

	return null;
    }
		
	/**
	 * Arguments are scanned in order. The first nested NnExpression ends the scan with its own
	 * result, even if that is null, and otherwise the first non-null binary match is kept. Any
	 * other expression is searched as a binary tree.
	 */
	public static Object getObjectForNNExpression(Expression e, String idField) {
    	Object obj = null;
    	Object currentObj;
        
    	if (e instanceof NnExpression){
        	NnExpression nnExpression = (NnExpression )e;
    		int argCount = nnExpression.getArgumentCount();
    		for (int i = 0; i < argCount; i++) {
       			Expression argExpression = nnExpression.getArgument(i);
    			if (argExpression instanceof NnExpression){
    				obj = ExpUtil.getObjectForNNExpression(argExpression, idField);
    				break;
    			} else {
    	        	currentObj = ExpUtil.getObjectForBinExpression(argExpression, idField, null);
    	        	if (currentObj != null) {
    	        		obj = currentObj;
    	        		break;
    	        	}
    			}
    		}
    	} else {
        	obj = ExpUtil.getObjectForBinExpression(e, idField, null);
        }

    	return obj;
    }

	/**
	 * With currentMonth set, the range runs from the first to the last day of this month, keeping
	 * the current time of day. Example: on the 17th of a 30-day month, the date moves to the 1st,
	 * plus one month gives the next 1st, and minus one day gives the 30th. The today flag wins and
	 * returns an equality with the current date and time; with both flags off the result is null.
	 */
	public static Expression getCurrentDayOrMonthExpression(String idField, Boolean today, Boolean currentMonth){
		Expression expMonth = null;
		if(Boolean.TRUE.equals(currentMonth)){
			Date currentDate = new Date();
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(currentDate);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			Value valFrom = new Value(cal.getTime());
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			Value valTo = new Value(cal.getTime());
			expMonth = new BinExpression(new BinExpression(new Reference(idField),valFrom, Operator.GREATER_EQUAL),
                               new BinExpression(new Reference(idField), valTo,
                                                 Operator.LESS_EQUAL),
                               Operator.AND);
		}
		if(Boolean.TRUE.equals(today)){
			return new BinExpression(new Reference(idField), new Value(new Date()) );	
		}
	return expMonth;
	}

	public static Expression getCurrentDayAndMore(String idField){
    // Compares with the current date and time, not the start of today.
    return new BinExpression(new Reference(idField), new Value(new Date()), Operator.GREATER_EQUAL);
	}

	/**
	 * Range from exactly one day before now, inclusive, up to now, exclusive, both taken from the
	 * same clock reading.
	 */
	public static Expression getPreviousDay(String idField){
	Date currentDate = new Date();
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(currentDate);
	Value valTo = new Value(cal.getTime());
	cal.add(Calendar.DAY_OF_MONTH, -1);
        Value valFrom = new Value(cal.getTime());
	return new BinExpression(new BinExpression(new Reference(idField),valFrom, Operator.GREATER_EQUAL),
								   new BinExpression(new Reference(idField), valTo,
                                                                                Operator.LESS),
								   Operator.AND);	
	}

	/*
	 * Builds ((myMem >= myDen AND myColPom = myMesiac) OR myColPom > myMesiac)
	 * AND ((myMem <= myMenji AND myColPom = myDenMenji) OR myColPom < myDenMenji)
	 */
	public static Expression createDateIntervalExp(String myMem, String myColPom, Integer myDen, Integer myMesiac, Integer myMenji, Integer myDenMenji){
		NnExpression expres1;
		Expression expres2, expres3, expres4;
		Value valMesiac1 = new Value(myMesiac);
		Value valRok2 = new Value(myMenji);
		Value valMesiac2 = new Value(myDenMenji);
		Value valDen1 = new Value(myDen);
		expres1 = new NnExpression(Operator.AND);
		expres1.addArgument((new BinExpression(new Reference(
				myMem), valDen1, Operator.GREATER_EQUAL)));
		expres1.addArgument((new BinExpression(new Reference(
				myColPom), valMesiac1, Operator.EQUAL)));
		expres3 = new BinExpression(new Reference(myColPom),
									valMesiac1, Operator.GREATER);
		expres2 = new BinExpression(expres1, expres3,
					    Operator.OR);
		// A new NnExpression is made for the upper bound; the first one stays inside expres2.
		expres1 = new NnExpression(Operator.AND);
		expres1.addArgument((new BinExpression(new Reference(
				myMem), valRok2, Operator.LESS_EQUAL)));
		expres1.addArgument((new BinExpression(new Reference(
				myColPom), valMesiac2, Operator.EQUAL)));
		expres4 = new BinExpression(new Reference(myColPom),
									valMesiac2, Operator.LESS);
		expres3 = new BinExpression(expres1, expres4, Operator.OR);
		Expression filterExp = new BinExpression(expres2, expres3,
			    Operator.AND);
		return filterExp;
	}
	
	/**
	 * 
	 * @param item item with serialized expression
	 * @param expressionNamePrefix prefix used to separate key and expression name
	 */
	public static Expression restoreExpression(StorableItem item, String expressionNamePrefix) throws SAXException, ParserConfigurationException, IOException {
        // The expression name is the id text after the first occurrence of the prefix. Example: id
        // "flt.open" with prefix "flt." gives name "open". When the prefix is absent, the parsed
        // name is kept.
        Expression e = ExpUtil.getExpressionFromString(item.getValue());
        String expressionId = item.getId();
		int ix = expressionId.indexOf(expressionNamePrefix);
		if (ix>=0) {
			e.setName(expressionId.substring(ix+expressionNamePrefix.length()));
		}
        return e;
	}

    /**
     * Convert XML represented as string into corresponding expression.
     */
	public static Expression getExpressionFromString(String expStr) throws SAXException, ParserConfigurationException, IOException {
		// The string is read as an XML tree, which the parser turns into an expression; parse
		// errors propagate to the caller.
		if (expStr==null) return null;
        return Parser.parse(SAXUtil.buildTree(new StringReader(expStr)));
	}
	
	}
