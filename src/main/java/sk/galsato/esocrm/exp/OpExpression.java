/*
 * The shared base for operator nodes, holding the operator, an optional name and an optional
 * result class name. Subclasses supply argument storage through getArgument, getArgumentCount and
 * setArgument. Equality, text, XML output and the equality-value search are all built on those
 * accessors.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.util.xml.XmlElement;

abstract public class OpExpression implements Expression, Serializable
{

	Operator _operator;
	String _name;
	String _className;

	/**
	 * Compares the operator, which also accepts equivalent spellings, then the arguments pairwise
	 * in order. The name and class name are ignored.
	 */
	public boolean equals(Object other)
	{
		if (other != null && other instanceof OpExpression)
		{
			OpExpression otherOp = (OpExpression) other;
			if (!otherOp.getOperator().equals(getOperator()))
				return false;
			int cc = getArgumentCount();
			if (cc != otherOp.getArgumentCount())
				return false;
			for (int i = 0; i < cc; i++)
			{
				if (!getArgument(i).equals(otherOp.getArgument(i)))
					return false;
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Searches depth-first for a "reference = value" comparison and returns the first non-null
	 * value found. For example, with (a = 5 and b = 7) and "b", the first branch yields null and
	 * the second yields 7. The reference must be on the left, so "5 = b" is not matched, and a
	 * null value looks the same as no match.
	 */
	public Object getEqualValue(String reference)
	{
		if (Operator.EQUAL.equals(getOperator()) && (getArgumentCount() == 2))
		{
			Expression arg1 = getArgument(0);
			Expression arg2 = getArgument(1);

			if (arg1 instanceof Reference && arg2 instanceof Value &&
				((Reference) arg1).getId().equals(reference))
			{

				return ((Value) arg2).getValue();

			}
		}
		int cc = getArgumentCount();
		for (int i = 0; i < cc; i++)
		{
			Expression subExp = getArgument(i);
			if (subExp instanceof OpExpression)
			{
				Object value = ((OpExpression) subExp).getEqualValue(reference);
				if (value != null)
					return value;
			}
		}
		return null;
	}

	abstract public Expression getArgument(int i);

	public String getName()
	{
		return _name;
	}

	abstract public int getArgumentCount();

	public Operator getOperator()
	{
		return _operator;
	}

	abstract public void setArgument(int i, Expression argument);

	public void setName(String name)
	{
		_name = name;
	}

	public void setOperator(Operator operator)
	{
		_operator = operator;
	}

	/**
	 * Examples of the output: no arguments gives "(op)", one argument gives "(not x)", two give
	 * "(a + b)", and three give "(a and b and c)".
	 */
	public String toString()
	{
		StringBuffer res = new StringBuffer();
		res.append('(');
		int cc = getArgumentCount();
		if (cc <= 1)
			res.append(_operator);
		if (cc == 1)
		{
			res.append(' ');
		}
		for (int i = 0; i < cc - 1; i++)
		{
			res.append(getArgument(i));
			res.append(' ');
			res.append(_operator);
			res.append(' ');
		}
		if (cc > 0)
			res.append(getArgument(cc - 1));
		res.append(')');
		return res.toString();
	}

	public XmlElement toXml()
	{
		Map attrs = new HashMap(3);
		// Uses the XML spelling, so "<" is written as "L". A null operator throws here.
		attrs.put("operator", getOperator().getXmlName());
		if (_name != null)
			attrs.put("name", getName());
		XmlElement element = new XmlElement("expression", attrs);
		int cc = getArgumentCount();
		for (int i = 0; i < cc; i++)
		{
			element.addElement(getArgument(i).toXml());
		}
		return element;
	}

	public String getClassName()
	{
		return _className != null ? _className : "java.lang.Object";
	}

	public int getType()
	{
		return 3;
	}
}
