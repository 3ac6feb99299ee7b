/*
 * One row of a filter: an expression, the AND or OR operator that joins it to the next row, and
 * counts of opening and closing parentheses around it. FilterExpressionGenerator reads these rows
 * and adjusts the counts and the last operator while building an expression tree.
 */
package sk.galsato.esocrm.util;

import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Operator;

public class FilterRow {
  private Expression _exp;
  private Operator _op;
  /**
   * Both counts stay zero or more: the constructor and both setters reject negatives, and the
   * increment methods go through the setters, so lowering a count below zero throws
   * IllegalArgumentException.
   */
  private int _leftParentheses;
  private int _rightParentheses;

  /**
   * Copies the counts and operator but shares the same Expression object with the source row.
   */
  FilterRow(FilterRow r) {
    this(r.getExpression(), r.getOperator(), r.getLeftParentheses(), r.getRightParentheses());
  }

  public FilterRow(Expression exp, Operator op,
                   int leftParentheses, int rightParentheses) {
    checkParentheses(leftParentheses);
    checkParentheses(rightParentheses);
    this._exp = exp;
    this._op = op;
    this._leftParentheses = leftParentheses;
    this._rightParentheses = rightParentheses;
  }

  private boolean isValidOperator(Operator op) {
    return Operator.AND.equals(op) || Operator.OR.equals(op);
  }

  public void setExpression(Expression exp) {
    this._exp = exp;
  }

  private void checkParentheses(int i) {
    if (i < 0)
      throw new IllegalArgumentException("Negative parentheses argument");
  }

  public Expression getExpression() {
    return _exp;
  }

  public Operator getOperator() {
    return _op;
  }

  public int getLeftParentheses() {
    return _leftParentheses;
  }

  public int getRightParentheses() {
    return _rightParentheses;
  }

  public void setLeftParentheses(int parentheses) {
    checkParentheses(parentheses);
    _leftParentheses = parentheses;
  }

  public void setRightParentheses(int parentheses) {
    checkParentheses(parentheses);
    _rightParentheses = parentheses;
  }

  public void incrementRightParentheses(int num) {
    setRightParentheses(getRightParentheses() + num);
  }

  public void incrementLeftParentheses(int num) {
    setLeftParentheses(getLeftParentheses() + num);
  }

  public void setOperator(Operator op) {
    _op = op;
  }

  public String toString() {
    return new StringBuffer()
      .append(StringUtil.getPadding(getLeftParentheses(), '('))
      .append(_exp)
      .append(StringUtil.getPadding(getRightParentheses(), ')'))
      .append(' ')
      .append(getOperator())
      .toString();
  }
}
