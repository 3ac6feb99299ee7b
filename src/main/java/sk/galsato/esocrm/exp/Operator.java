/*
 * A closed set of operator singletons, each identified by a string id and an operand count. A
 * registry maps ids to instances, and an equivalence table links each symbolic id to an alternate
 * spelling, for example "<" with "L" and "and" with "AND". getInstance resolves either spelling,
 * equals treats equivalent spellings as equal, and getXmlName writes the alternate spelling.
 * readResolve maps deserialized objects back to the registered singletons. The static blocks and
 * constants initialize in textual order, so the constants exist before the registry block reads
 * their ids.
 */
package sk.galsato.esocrm.exp;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.util.StringLocalizer;
import sk.galsato.esocrm.util.StringUtil;

public final class Operator implements Serializable
{
	private static final long serialVersionUID = 4546724888892714565L;

	/**
	 * Every pair is stored in both directions. Ids without an entry, such as "+" or "like", have
	 * no alternate spelling.
	 */
	private static Map EQUIVALENTS = new HashMap(14);

	static
	{
		EQUIVALENTS.put("<", "L");
		EQUIVALENTS.put("L", "<");
		EQUIVALENTS.put("<=", "LE");
		EQUIVALENTS.put("LE", "<=");
		EQUIVALENTS.put(">", "G");
		EQUIVALENTS.put("G", ">");
		EQUIVALENTS.put(">=", "GE");
		EQUIVALENTS.put("GE", ">=");
		EQUIVALENTS.put("=", "E");
		EQUIVALENTS.put("E", "=");
		EQUIVALENTS.put("NOT", "not");
		EQUIVALENTS.put("not", "NOT");
		EQUIVALENTS.put("!=", "DIF");
		EQUIVALENTS.put("DIF", "!=");
		EQUIVALENTS.put("AND", "and");
		EQUIVALENTS.put("and", "AND");
		EQUIVALENTS.put("OR", "or");
		EQUIVALENTS.put("or", "OR");
		EQUIVALENTS.put("ISNULL", "isnull");
		EQUIVALENTS.put("isnull", "ISNULL");
		EQUIVALENTS.put("ISNOTNULL", "isnotnull");
		EQUIVALENTS.put("isnotnull", "ISNOTNULL");

	}

	public static final char CM_ANY_CHARS = '*';
	public static final char CM_ANY_CHAR = '?';

	// arithmetic
	public static final Operator ADD = new Operator("+", (short) 2);
	public static final Operator SUB = new Operator("-", (short) 2);
	public static final Operator MUL = new Operator("*", (short) 2);
	public static final Operator DIV = new Operator("/", (short) 2);

	// logic
	public static final Operator NOT = new Operator("not", (short) 1);

	// relation
	public static final Operator LESS = new Operator("<", (short) 2);
	public static final Operator LESS_EQUAL = new Operator("<=", (short) 2);
	public static final Operator EQUAL = new Operator("=", (short) 2);
	public static final Operator GREATER_EQUAL = new Operator(">=", (short) 2);
	public static final Operator GREATER = new Operator(">", (short) 2);
	public static final Operator DIFFERENT = new Operator("!=", (short) 2);

	public static final Operator OR = new Operator("or", (short) 2);
	public static final Operator AND = new Operator("and", (short) 2);

	public static final Operator STARTS_WITH = new Operator("startsw", (short) 2);
	public static final Operator CONTAINS = new Operator("contains", (short) 2);
	public static final Operator ENDS_WITH = new Operator("endsw", (short) 2);
	public static final Operator LIKE = new Operator("like", (short) 2);

	public static final Operator IS_NULL = new Operator("isnull", (short) 1);
	public static final Operator IS_NOT_NULL = new Operator("isnotnull", (short) 1);
	public static final Operator IN = new Operator("in", (short) 2);
	public static final Operator IN_RANGE = new Operator("inrange", (short) 2);

	public static final Operator NOT_STARTS_WITH = new Operator("notstartsw", (short) 2);
	public static final Operator NOT_ENDS_WITH = new Operator("notendsw", (short) 2);
	public static final Operator NOT_CONTAINS = new Operator("notcontains", (short) 2);
	public static final Operator NOT_IN = new Operator("notin", (short) 2);
	public static final Operator NOT_IN_RANGE = new Operator("notinrange", (short) 2);
	public static final Operator NOT_LIKE = new Operator("notlike", (short) 2);

	private String id;
	private short operandsCount;

	/**
	 * Holds all 27 constants keyed by their canonical id, so a lookup by the alternate spelling
	 * misses here.
	 */
	private static Map operators;

	static
	{
		operators = new HashMap();
		operators.put(ADD.getId(), ADD);
		operators.put(SUB.getId(), SUB);
		operators.put(MUL.getId(), MUL);
		operators.put(DIV.getId(), DIV);

		operators.put(AND.getId(), AND);
		operators.put(OR.getId(), OR);

		operators.put(NOT.getId(), NOT);

		operators.put(LESS.getId(), LESS);
		operators.put(LESS_EQUAL.getId(), LESS_EQUAL);
		operators.put(EQUAL.getId(), EQUAL);
		operators.put(GREATER.getId(), GREATER);
		operators.put(GREATER_EQUAL.getId(), GREATER_EQUAL);

		operators.put(STARTS_WITH.getId(), STARTS_WITH);
		operators.put(ENDS_WITH.getId(), ENDS_WITH);
		operators.put(LIKE.getId(), LIKE);
		operators.put(CONTAINS.getId(), CONTAINS);
		operators.put(IS_NULL.getId(), IS_NULL);
		operators.put(IS_NOT_NULL.getId(), IS_NOT_NULL);
		operators.put(IN.getId(), IN);
		operators.put(DIFFERENT.getId(), DIFFERENT);
		operators.put(IN_RANGE.getId(), IN_RANGE);

		operators.put(NOT_STARTS_WITH.getId(), NOT_STARTS_WITH);
		operators.put(NOT_ENDS_WITH.getId(), NOT_ENDS_WITH);
		operators.put(NOT_CONTAINS.getId(), NOT_CONTAINS);
		operators.put(NOT_IN.getId(), NOT_IN);
		operators.put(NOT_IN_RANGE.getId(), NOT_IN_RANGE);
		operators.put(NOT_LIKE.getId(), NOT_LIKE);

	}

	private static Map PRIORITIES;

	static
	{
		PRIORITIES = new HashMap();
		// Multiplication and division rank higher and the logical and/or rank lower; every other
		// operator defaults to priority 1.
		PRIORITIES.put(MUL.getId(), new Integer(2));
		PRIORITIES.put(DIV.getId(), new Integer(2));
		PRIORITIES.put(AND.getId(), new Integer(0));
		PRIORITIES.put(OR.getId(), new Integer(0));
	}

	/**
	 * Tries the id directly, then its equivalent. For example, "LE" maps to "<=" and resolves to
	 * LESS_EQUAL. An unknown id returns null, because neither lookup finds it. Only a null or
	 * empty id throws.
	 */
	public static Operator getInstance(String id)
	{
		if (StringUtil.isNullOrEmpty(id))
			throw new IllegalArgumentException("Illegal operator name: " + id);
		Operator o = (Operator) operators.get(id);
		if (o != null)
			return o;
		else
			return (Operator) operators.get(EQUIVALENTS.get(id));
	}

	public Operator()
	{
	}

	private Operator(String id, short operandsCount)
	{
		if (id == null)
		{
			throw new IllegalArgumentException("Id is null");
		}
		this.id = id;
		this.operandsCount = operandsCount;
	}

	/**
	 * True when the ids match, or when the other id's equivalent equals this id. For example, "<"
	 * equals an operator whose id is "L".
	 */
	public boolean equals(Object other)
	{
		if (other == null || !(other instanceof Operator))
			return false;
		else
		{
			return id.equals(((Operator) other).getId())
				|| id.equals(EQUIVALENTS.get(((Operator) other).getId()));
		}
	}

	/**
	 * For example, "<" gives "L", "and" gives "AND", and "+" stays "+".
	 */
	public String getXmlName()
	{
		String name = (String) EQUIVALENTS.get(id);
		return (name == null) ? getId() : name;
	}

	public String getId()
	{
		return id;
	}

	public short getOperandsCount()
	{
		return operandsCount;
	}

	public int hashCode()
	{
		return id.hashCode();
	}

	/**
	 * Replaces the deserialized copy with the registered singleton. This keeps it identical to the
	 * constants.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		return getInstance(getId());
	}

	/**
	 * Uses the same "common$op." key scheme as ExpressionLocalizer and falls back to the raw id.
	 */
	public String toLocalizedString(StringLocalizer rb)
	{
		String op = rb.localize("common$op." + getId());
		if (op == null)
			return getId();
		else
			return op;
	}

	public String toString()
	{
		return id;
	}

	/**
	 * Higher numbers bind tighter. MUL and DIV give 2, AND and OR give 0, and any other operator,
	 * such as "+" or "=", gives 1.
	 */
	public int getPriority()
	{
		Integer priority = (Integer) PRIORITIES.get(getId());
		return priority == null ? 1 : priority.intValue();
	}
}
