/*
 * LIKE updater that turns user wildcards into SQL ones: '?' becomes '_' and '*' becomes '%', so
 * "A*b?" gives "A%b_". A Value is rewritten in place and the same object is returned. It never
 * requests an escape clause, so any literal '_' or '%' passes through as a wildcard.
 */
package sk.galsato.esocrm.db;

import sk.galsato.esocrm.exp.Value;

class SQLValueUpdaterLike extends SQLValueUpdater {

  public SQLValueUpdaterLike() {
    super("like", null, null);
  }

  public SQLValueUpdaterLike(String operator) {
    super(operator, null, null);
  }

  @Override
  public Object getObject(Object value) {
    if (value instanceof Value) {
      Value v = (Value)value;
      v.setValue(getObjectImpl(v.getValue()));
      return v;
    } else {
      return getObjectImpl(value);
    }
  }

  private Object getObjectImpl(Object value) {
    if (value instanceof String) {
      String str = (String)value;
      int n = str.length();
      StringBuffer buf = new StringBuffer(n);
      for (int i = 0; i < n; i++) {
        char c = str.charAt(i);
        if (c == '?') {
          c = '_';
        } 
     
        if (c == '*') {
          c = '%';
        }
    
        buf.append(c);
      }
      value = buf.toString();
    }
    return value;
  }
  
  @Override
  SQLEscapeResolver getEscapeResolver(Object value) {
    return null;
  }
}
