/*
 * A function-call node in an expression tree, holding a name, an argument array that may be null,
 * and an optional result class name. The node renders itself as text, as an XML "function" element
 * with one child per argument, and compares equal by name and arguments. The name cannot be
 * changed after construction, because setName always throws.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.util.xml.XmlElement;

public class Function implements Expression, Serializable
{

	private String name;
	/**
	 * May be null, in which case getArgumentCount reports 0.
	 */
	private Expression arguments[];
	private String className;

	public static final String INT = "int";
	public static final String CHAR = "char";
	public static final String IF = "if";
	public static final String IFNULL = "ifnull";
	public static final String CONCAT = "concat";
	public static final String UPPER = "upper";
	public static final String UPPERASCII = "upperascii";
	public static final String LENGTH = "length";
	public static final String SUBSTR = "substr";
	public static final String CURRENTDATE = "currentdate";
	public static final String DAYDIFF = "daydiff";
	public static final String DAY = "day";
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String ROUND = "round";
	public static final String ABS = "abs";

	public Function(String name)
	{
		this(name, null, null);
	}

	public Function(String name, Expression arguments[])
	{
		this(name, arguments, null);
	}

	public Function(String name, Expression arguments[], String className)
	{
		this.name = name;
		this.arguments = arguments;
		this.className = className;
	}

	public Expression getArgument(int i)
	{
		// There is no bounds check, so a bad index throws ArrayIndexOutOfBoundsException, and a
		// null array throws NullPointerException.
		return arguments[i];
	}

	public int getArgumentCount()
	{
		return arguments == null ? 0 : arguments.length;
	}

	public String getName()
	{
		return name;
	}

	public static final String[] AVAILABLE_FUNCTIONS =
		{ ABS, ROUND, MONTH, YEAR, DAY, DAYDIFF, CURRENTDATE, SUBSTR, LENGTH, UPPER, UPPERASCII, CONCAT, IF, IFNULL, INT, CHAR, };

	public String toString()
	{
		StringBuffer res = new StringBuffer();
		res.append(name);

		int size = getArgumentCount();
		// a single operator expression argument already prints its own parentheses
		boolean skippArg = size == 1 && getArgument(0) instanceof OpExpression;

		// For example, abs with the single argument a + b prints "abs(a + b)", because
		// OpExpression.toString already supplies the brackets. With two arguments the output is
		// "substr(x, 1)".
		if (!skippArg)
			res.append('(');
		for (int i = 0; i < size; i++)
		{
			res.append(getArgument(i).toString());
			if (i < size - 1)
				res.append(", ");
		}
		if (!skippArg)
			res.append(')');
		return res.toString();
	}

	public void setName(String name)
	{
		throw new RuntimeException("Function name can't be set");
	}

	public int getType()
	{
		// Type code for function nodes; OpExpression reports 3.
		return 4;
	}

	public XmlElement toXml()
	{
		Map attrs = new HashMap(3);
		// Attributes are written only for fields that were set. Because of this, the
		// "java.lang.Object" default from getClassName never reaches the XML.
		if (name != null)
			attrs.put("name", getName());
		if (className != null)
			attrs.put("class", getClassName());
		XmlElement element = new XmlElement("function", attrs);

		int size = getArgumentCount();

		for (int i = 0; i < size; i++)
		{
			element.addElement(getArgument(i).toXml());
		}
		return element;
	}

	public String getClassName()
	{
		return className != null ? className : "java.lang.Object";
	}

	/**
	 * Compares the argument count first, then the name, then each argument in order through
	 * Util.equalObjects. The class name is not part of equality.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof Function))
			return false;
		Function fn = (Function) other;
		if (fn.getArgumentCount() != getArgumentCount())
			return false;

		if (!Util.equalObjects(name, fn.getName()))
			return false;

		for (int i = 0; i < getArgumentCount(); i++)
		{
			if (!Util.equalObjects(getArgument(i), fn.getArgument(i)))
				return false;
		}
		return true;
	}
}
