/*
 * Chooses an escape character for pattern-matching conditions that none of their string literals
 * contain. It starts from the candidates "!~^{}" in that order of preference. It then walks the
 * expression tree, strikes out each candidate found in a String value, and returns the first one
 * left. A RuntimeException is thrown once all five candidates have been found.
 */
package sk.galsato.esocrm.db;

import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Function;
import sk.galsato.esocrm.exp.OpExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Value;

class SQLEscapeResolver {

  static final char NO_ESCAPE_CHAR = (char) 0;
  private static final String POSSIBLE_ESCAPE_CHARS = "!~^{}";
  /**
   * Lookup table indexed by char code, true for the candidates. It is just long enough to hold the
   * largest candidate code.
   */
  private static boolean[] POSSIBLE_ESCAPE_CHARS_LOOKUP;

  static {
    int maxChar = 0;
    for (int j = 0; j < POSSIBLE_ESCAPE_CHARS.length(); j++) {
      maxChar = Math.max(maxChar, POSSIBLE_ESCAPE_CHARS.charAt(j));
    }
    POSSIBLE_ESCAPE_CHARS_LOOKUP = new boolean[maxChar + 1];
    for (int j = 0; j < POSSIBLE_ESCAPE_CHARS.length(); j++) {
      POSSIBLE_ESCAPE_CHARS_LOOKUP[POSSIBLE_ESCAPE_CHARS.charAt(j)] = true;
    }    
  }

  private StringBuffer availableEscapeChars;

  /**
   * Vyzjisti jako escape char, kterym sa ma opatrit znak v riadetzci.
   */
  char resolve(Expression expr) {
    // The candidate list is rebuilt on each call, so earlier expressions never narrow the choice.
    availableEscapeChars = new StringBuffer(POSSIBLE_ESCAPE_CHARS.length());
    availableEscapeChars.append(POSSIBLE_ESCAPE_CHARS);
    resolveImpl(expr);
    // If the literals contain '!' and '^', the list left is "~{}" and '~' is returned.
    return availableEscapeChars.charAt(0);
  }

  private void resolveImpl(Expression expr) {
    if (expr == null) return;

    if (expr instanceof Value) {
      Object value = ((Value) expr).getValue();
      if(value instanceof String) {
        resolveImplString((String) value);
      }
    }
    // Only the operands of pattern operators are searched, and other operators are not descended
    // into. Function arguments are always searched.
    if (expr instanceof OpExpression) {
      OpExpression opExpr = (OpExpression) expr;
      if (couldUseEscape(opExpr.getOperator())) {
        for (int i=0; i<opExpr.getArgumentCount(); i++) {
          Expression arg = opExpr.getArgument(i);
          resolveImpl(arg);
        }
      }
    }
    else if (expr instanceof Function) {
      Function fun = (Function) expr;
      for (int i = 0; i < fun.getArgumentCount(); i++) {
        Expression arg = fun.getArgument(i);
        resolveImpl(arg);
      }
    }
  }

  private void resolveImplString(String str) {
    int length = str.length();
    for (int i=0; i<length; i++) {
      char c = str.charAt(i);
      // Characters that fit in the table but are not candidates are skipped at once. Characters
      // above the table still go through the search below, which finds no match for them.
      if(c < POSSIBLE_ESCAPE_CHARS_LOOKUP.length && !POSSIBLE_ESCAPE_CHARS_LOOKUP[c]) {
        continue;
      }
      for (int j=0; j<availableEscapeChars.length(); j++) {
        if (availableEscapeChars.charAt(j)==c) {
          availableEscapeChars.deleteCharAt(j);
          break;
        }
      }
      // An empty list means every candidate appears in some literal, so no escape char is free.
      if (availableEscapeChars.length()==0) {
        throw new RuntimeException(getClass().getName()+": no available escape char found");
      }
    }
  }

  private boolean couldUseEscape(Operator op) {
    return (op==Operator.STARTS_WITH || op==Operator.ENDS_WITH
      || op==Operator.CONTAINS || op==Operator.LIKE
      || op==Operator.NOT_STARTS_WITH || op==Operator.NOT_ENDS_WITH
      || op==Operator.NOT_CONTAINS || op==Operator.NOT_LIKE);
  }

}
