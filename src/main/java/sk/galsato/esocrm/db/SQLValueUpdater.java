/*
 * Describes how an operator writes its value: the SQL operator word plus optional text placed
 * before and after the quoted value. getEscapeResolver asks for an escape clause only for string
 * Values containing '_' or '%'. getObject returns its argument unchanged so that subclasses can
 * rewrite it.
 */
package sk.galsato.esocrm.db;

import sk.galsato.esocrm.exp.Value;

class SQLValueUpdater {
  private String operator;
  private String startStr;
  private String endStr;

  public SQLValueUpdater() {
  }

  public SQLValueUpdater(String operator, String startStr, String endStr) {
    this.operator = operator;
    this.startStr = startStr;
    this.endStr = endStr;
  }

  public String getEndStr() {
    return endStr;
  }

  SQLEscapeResolver getEscapeResolver(Object value) {
    if (!(value instanceof Value))
      return null;

    Object v = ((Value)value).getValue();

    if (!(v instanceof String))
      return null;

    String str = (String)v;
    for (int i = 0, n = str.length(); i < n; i++) {
      char c = str.charAt(i);
      if ((c == '_') || (c == '%')){
        return new SQLEscapeResolver();
      }
    }

    return null;
  }

  public String getOperator() {
    return operator;
  }

  public String getStartStr() {
    return startStr;
  }

  @Override
  public String toString() {
    return "SQLValueUpdater " + operator;
  }

  public Object getObject(Object value) {
    return value;
  }
}
