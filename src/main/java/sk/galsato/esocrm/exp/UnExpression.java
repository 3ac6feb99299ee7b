/*
 * Holds a single operand under an operator. Argument access takes only index 0 and throws
 * IllegalArgumentException for any other.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;

/**
 * This class encapsulates a unary expression operated by an unary operator
 */
public final class UnExpression extends OpExpression implements Serializable {

  private static final long serialVersionUID = -6070383726797877620L;

  private Expression _expression;
  
  /* *Constructors */
  
  public UnExpression() {
    // With no arguments, the node is an IS_NULL test without an operand.
    this((Expression) null, Operator.IS_NULL);
  }
    
  public UnExpression(String referenceName, Operator operator) {
    // The name is wrapped in a Reference, so a null name throws NullPointerException.
    this(new Reference(referenceName), operator);
  }
    
  public UnExpression(Expression expression, Operator operator) {
    this(expression, null, operator);
  }

  public UnExpression(Expression expression, String className, Operator operator) {
    super();
    this._expression = expression;
    // _className and _operator come from OpExpression, and a null class name is stored as given.
    this._className = className;
    this._operator = operator;
  }
    
  /* *Public methods */
    
  public Expression getArgument(int position) {
    if (position == 0) {
      return _expression;
    }
    throw new IllegalArgumentException("Illegal argument index");
  }
    
  public void setArgument(int position, Expression value) {
    if (position != 0) {
      throw new IllegalArgumentException("Illegal argument index");
    }
    _expression = value;
  }
    
  public int getArgumentCount() {
    return 1;
  }
    
}
