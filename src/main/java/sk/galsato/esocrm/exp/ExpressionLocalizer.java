/*
 * Turns an expression tree into readable text, asking the StringLocalizer for operator, function
 * and reference names and falling back to the raw identifiers when it returns null. Both public
 * entry points start the recursion with outer set to true, so the top level gets no parentheses.
 * Every nested unary, binary or n-ary node is wrapped in parentheses, which keeps grouping clear
 * without any priority rules.
 */
package sk.galsato.esocrm.exp;

import sk.galsato.esocrm.util.StringLocalizer;

public class ExpressionLocalizer
{

	public String localizeExpression(StringLocalizer rb, Expression expression)
	{
		return localizeExpression(rb, expression, true);
	}

	/**
	 * Strings shorter than max are returned whole. A string of length max or more is cut to max -
	 * 1 characters plus " ...". For example, with max 10, a 12-character string becomes 9
	 * characters plus " ...". A max of 0 or less makes substring throw.
	 */
	public String localizeExpression(StringLocalizer rb, Expression expression, int max)
	{
		String s = localizeExpression(rb, expression);
		if (s.length() < max)
			return s;
		else
			return s.substring(0, max - 1) + " ...";
	}

	private String localizeExpression(StringLocalizer rb, Expression expression, boolean outer)
	{
		if (expression instanceof UnExpression)
		{
			StringBuffer res = new StringBuffer();
			if (!outer)
				res.append('(');
			OpExpression unExpression = (OpExpression) expression;
			Operator operator = unExpression.getOperator();

			String op = rb.localize("common$op." + operator.getId());
			if (op == null)
				op = operator.getId();
			// NOT is written before its argument, as in "not x". Every other unary operator is
			// written after it, as in "x isnull". Operator.equals also accepts equivalent
			// spellings.
			if (Operator.NOT.equals(operator))
			{
				res.append(op);
				res.append(' ');
				res.append(localizeExpression(rb, unExpression.getArgument(0), false));
			}
			else
			{
				res.append(localizeExpression(rb, unExpression.getArgument(0), false));
				res.append(' ');
				res.append(op);
			}
			if (!outer)
				res.append(')');
			return res.toString();
		}
		else if (expression instanceof BinExpression || expression instanceof NnExpression)
		{
			OpExpression binExpression = (OpExpression) expression;
			StringBuffer res = new StringBuffer();
			if (!outer)
				res.append('(');
			if (binExpression.getArgumentCount() > 0)
				res.append(localizeExpression(rb, binExpression.getArgument(0), false));
			// The operator is repeated between each pair of arguments, so a, b, c joined by and
			// becomes "a and b and c". With no arguments, the result is empty, or "()" when
			// nested.
			for (int i = 1; i < binExpression.getArgumentCount(); i++)
			{
				res.append(' ');
				String op = rb.localize("common$op." + binExpression.getOperator().getId());

				if (op != null)
					res.append(op);
				else
					res.append(binExpression.getOperator().getId());
				res.append(' ');
				res.append(localizeExpression(rb, binExpression.getArgument(i), false));
			}
			if (!outer)
				res.append(')');

			return res.toString();

		}
		else if (expression instanceof Reference)
		{
			Reference variable = (Reference) expression;
			StringBuffer res = new StringBuffer();
			String name = null;
			if (variable.getLocId() != null)
				name = rb.localize(variable.getLocId());
			// A localized name is printed bare. Without one, the raw id is printed with a '$'
			// prefix, so a reader can tell the two apart.
			if (name == null)
			{
				res.append('$');
				name = variable.getId();
			}
			res.append(name);
			return res.toString();
		}
		else if (expression instanceof Function)
		{
			Function function = (Function) expression;
			StringBuffer res = new StringBuffer();
			String op = rb.localize("common$func." + function.getName());
			if (op != null)
				res.append(op);
			else
				res.append(function.getName());
			res.append("(");
			for (int i = 0; i < function.getArgumentCount(); i++)
			{
				if (i > 0)
					res.append(", ");
				res.append(localizeExpression(rb, function.getArgument(i), false));
			}
			res.append(")");
			return res.toString();
		}
		else
		{
			// Values and any other node types use their own toString.
			return expression.toString();
		}
	}

}
