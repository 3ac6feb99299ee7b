/*
 * An operator node with any number of arguments, kept in a growable list, whose operator defaults
 * to AND when none is given. Arguments are appended in order with addArgument.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class NnExpression extends OpExpression implements Serializable
{

	private static final long serialVersionUID = 3220491568340808927L;
	private List _expressions;

	public NnExpression()
	{
		this(Operator.AND);
	}

	public NnExpression(Operator operator)
	{
		_operator = operator;
		_expressions = new ArrayList(4);
	}

	public void addArgument(Expression expression)
	{
		_expressions.add(expression);
	}

	public Expression getArgument(int i)
	{
		return (Expression) _expressions.get(i);
	}

	public int getArgumentCount()
	{
		return _expressions.size();
	}

	/**
	 * Inserts at position i and shifts later arguments right. Valid indexes run from 0 to the
	 * current count. Any other index is reported as IllegalArgumentException.
	 */
	public void setArgument(int i, Expression argument)
	{
		try
		{
			_expressions.add(i, argument);
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new IllegalArgumentException("Illegal argument index");
		}
	}
}
