/*
 * Binary node of the expression tree that holds a left and a right operand joined by an operator.
 * Callers elsewhere nest these nodes, for example under AND or OR, to build filter trees. Argument
 * access goes through the index-based methods that tree walkers share with other operator
 * expressions.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;

import sk.galsato.esocrm.util.Util;

public final class BinExpression extends OpExpression implements Serializable {

    private static final long serialVersionUID = 2140201081352213485L;

    /**
     * One compared with zero under the default EQUAL operator, a condition that is always false
     * when evaluated.
     */
    public static BinExpression NEVER_SATISFIED_BIN_EXPRESSION = new BinExpression(
		new Value(Util.ONE_INTEGER), new Value(Util.ZERO_INTEGER));

    /**
     * One compared with one under EQUAL, a condition that is always true.
     */
    public static BinExpression ALLWAYS_SATISFIED_BIN_EXPRESSION = new BinExpression(
	    new Value(Util.ONE_INTEGER), new Value(Util.ONE_INTEGER));
    
    /**
     * Defers equality to the parent, so two nodes with the same operands are not made equal here.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    private Expression _left;

    private Expression _right;

    public BinExpression() {
    }

    public BinExpression(String leftReference, String rightValue) {
	this(new Reference(leftReference), new Value(rightValue));
    }

    public BinExpression(String leftReference, String rightValue,
	    Operator operator) {
	this(new Reference(leftReference), new Value(rightValue), operator);
    }

    /**
     * When no operator is given, EQUAL is used, so a two-operand node means left = right.
     */
    public BinExpression(Expression left, Expression right) {
	this(left, right, Operator.EQUAL);
    }

    public BinExpression(Expression left, Expression right, Operator operator) {
	this(left, right, null, operator);
    }

    public BinExpression(Expression left, Expression right, String name,
	    Operator operator) {
	this._left = left;
	this._right = right;
	// The name argument goes into the inherited class-name field, not into the expression name.
	this._className = name;
	this._operator = operator;
    }

    @Override
    public Expression getArgument(int index) {
	if (index == 0) {
	    return this._left;
	}

	if (index == 1) {
	    return this._right;
	}

	throw new IllegalArgumentException("Illegal argument index");
    }

    @Override
    public void setArgument(int index, Expression arg) {
	if (index == 0) {
	    this._left = arg;
	} else if (index == 1) {
	    this._right = arg;
	} else {
	    throw new IllegalArgumentException("Illegal argument index");
	}
    }

    @Override
    public int getArgumentCount() {
	return 2;
    }

}
