/*
 * Turns an application expression tree into SQL text by recursing over each node's type and
 * writing into a caller-supplied StringBuffer. Values become literals or parenthesized lists, and
 * references become column SQL through the owning SQLGenerator. Operator nodes are first rewritten
 * by transform, then written as unary, binary or n-ary groups; operators that have a
 * SQLValueUpdater write quoted pattern literals with optional escape clauses. Inside an expression
 * named "@userFilter", qualifying comparisons wrap their column in COALESCE with a type-dependent
 * default, so a null column compares as that default.
 */
package sk.galsato.esocrm.db;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

import sk.galsato.esocrm.exp.BinExpression;
import sk.galsato.esocrm.exp.Cast;
import sk.galsato.esocrm.exp.ExplExpression;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Function;
import sk.galsato.esocrm.exp.NnExpression;
import sk.galsato.esocrm.exp.OpExpression;
import sk.galsato.esocrm.exp.Operator;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.exp.UnExpression;
import sk.galsato.esocrm.exp.Value;
import sk.galsato.esocrm.subfile.ColumnInfo;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.Util;

/**
 * Generator of SQL expressions. It is a helper class of the <code>SQLGenerator</code>
 * class.
 */
class SQLExpressionGenerator extends AbstractSQLExpressionGenerator {

  /**
   * Keyword written after a pattern literal once an escape resolver has chosen the escape
   * character, producing "... escape 'c'".
   */
  static final String ESCAPE = "escape";

  /**
   * Owning generator; it supplies column info, column SQL, date/time formatting and the value
   * formatter.
   */
  private SQLGenerator _generator;
  
  SQLExpressionGenerator(SQLGenerator generator) {
    _generator = generator;
  }

  /**
   * Starts at the top level with no enclosing NOT and no COALESCE wrapping requested.
   */
  @Override
  public void appendExpression(StringBuffer sql, Expression expr) {
    appendExpression(sql, expr, false, false);
  }
  
  /**
   * Appends SQL expression for the corresponding application expression.
   * @param expr application expression representation.
   * @param not True in case if the expression should be inverted
   */
  @SuppressWarnings("rawtypes")
  public void appendExpression(StringBuffer sql, Expression expr, boolean not, boolean checkReference) {

    // A null expression appends nothing. The not flag records that an odd number of enclosing NOTs
    // invert this subtree and only steers isCheckReferenceValue; checkReference asks for the next
    // reference to be wrapped in COALESCE.
    if (expr == null) return;

    switch (expr.getType()) {

    case Expression.TYPE_VALUE :
      Value value = (Value)expr;
      if (value.getValue() == null) {
        sql.append("null");
        break;
      } else if (value.getValue() instanceof Object[]) {
        Object[] values = (Object[])value.getValue();
        sql.append('(');
        for (int i = 0; i < values.length; i++) {
          String className;
          // A missing class name falls back to java.lang.Object.
          if (value.getClassName() == null) {
            className = Object.class.getName();
          } else {
            className = value.getClassName();
          }

          // An array class name such as "[Ljava.lang.String;" is cut to "java.lang.String", so
          // each element is formatted as its component type.
          if (className.startsWith("[L")) {
            className = className.substring(2, className.length() - 1);
          }

          appendValue(sql, new Value(values[i], className));
          if (i != values.length - 1) {
            sql.append(',');
          }
        }
        sql.append(')');
        break;
      } else {
        appendValue(sql, (Value)expr);
      }
      break;

    // A dotted id such as "A.NAME" is written verbatim as already qualified; any other id is
    // mapped to column SQL by the generator.
    case Expression.TYPE_REFERENCE :
      String id = ((Reference)expr).getId();
      int dot = id.indexOf('.');

      // Wrapping goes ahead only if the column's class loads and has a null default; a missing
      // column or an unloadable class leaves cls null and clears checkReference, so no wrapper is
      // written.
      if (checkReference) {
        ColumnInfo col = _generator.getSubfileInfo().getColumn(id);
        Class cls = null;

        try {
          cls = Class.forName(col.getClassName());
        } catch (Exception e) {

        }

        try {
          if (cls != null && getStringValueForNull(cls) != null) {
            // The "@@$" marker is swapped for a plain "COALESCE(" after the column is written,
            // found with lastIndexOf so that the latest marker is the one replaced.
            sql.append("COALESCE(@@$");
          } else {
            checkReference = false;
          }
        } catch (Exception e) {

        }
      }

      if (dot != -1) {
        sql.append(id);
      } else {
        _generator.appendColumnSQL(sql, id);
      }
      
      // Closes the wrapper with the default, e.g. a String column NAME gives "COALESCE(NAME,'')"
      // and an Integer column QTY gives "COALESCE(QTY,0)".
      if (checkReference) {
        sql.append(",");

        ColumnInfo col = _generator.getSubfileInfo().getColumn(id);
        Class cls = null;

        try {
          cls = Class.forName(col.getClassName());
        } catch (Exception e) {

        }

        try {
          int i = sql.lastIndexOf("COALESCE(@@$");
          
          sql.replace(i, i + "COALESCE(@@$".length(), "COALESCE(");

          sql.append(getStringValueForNull(cls));
          sql.append(")");
        } catch (Exception e) {

        }
      }
      
      break;

    case Expression.TYPE_EXPRESSION : // operator
      
      // The node's name, e.g. "@userFilter", is copied onto every argument so nested NOTs and
      // comparisons still recognise the filter.
      String refName = expr.getName();
      
      // transform may swap a range or NOT_IN comparison for an OR group or a NOT node before
      // writing.
      Expression e = transform(expr);

      if (e instanceof OpExpression) {
        OpExpression opExpr = (OpExpression)e;
        Operator op = opExpr.getOperator();
        int n = opExpr.getArgumentCount();
        
        //Set name to next parts of the expression
        if (refName != null && e != null){
            for(int x = 0; x < n; x++){
                try{
                    // An argument that fails to accept the name is skipped so the rest still
                    // receive it.
                    opExpr.getArgument(x).setName(refName);
                } catch (Throwable th){

                }
            }
        }
        
        if(n == 1) {
          // NOT writes the operator and its parenthesized argument with the polarity flipped, so
          // the inner comparison picks its qualifying operators as if negated.
          if (op.equals(Operator.NOT)) {
            sql.append(op);
            sql.append('(');
            
            if (opExpr.getArgument(0) instanceof OpExpression) {
              OpExpression o = (OpExpression)opExpr.getArgument(0);
              if ("@userFilter".equals(refName) && isCheckReferenceValue(o, !not))
                checkReference = true;
              else
                checkReference = false;
              
            } else
              checkReference = false;
            
            appendExpression(sql, opExpr.getArgument(0), !not, checkReference);
            sql.append(')');
          } else{
            // Any other unary operator writes "(arg text)", where the text comes from the
            // operators map; an unmapped operator leaves just "(arg )".
            sql.append('(');
            appendExpression(sql, opExpr.getArgument(0));
            sql.append(' ');
            if(operators.containsKey(op)){
              sql.append(operators.get(op));
            }
            sql.append(')');
          }
        } else{
          // Only the first argument can get COALESCE wrapping. Without an updater the later
          // arguments are joined by the operator, e.g. "(a AND b AND c)".
          sql.append('(');
          appendExpression(sql, opExpr.getArgument(0), not, "@userFilter".equals(refName) && isCheckReferenceValue(opExpr, not));
          
          SQLValueUpdater vUpdater = updaters.get(opExpr.getOperator());
          if (vUpdater == null) {
            for(int i = 1; i < n; i++) {
              sql.append(' ');
              sql.append(op);
              sql.append(' ');
              appendExpression(sql, opExpr.getArgument(i));
            }
            sql.append(')');
          } else {
            // With an updater every later argument is followed by ")", so the usual two-argument
            // case closes once, e.g. "(NAME like 'A%')".
            for(int i = 1; i < n; i++) {
              sql.append(' ');
              sql.append(vUpdater.getOperator());

              Expression argument = opExpr.getArgument(i);
              // A Value argument is written as quoted pattern text from getObject, between the
              // updater's optional start and end strings; any other argument is written as SQL.
              if (argument instanceof Value) {
                  sql.append(" '");
                  if(vUpdater.getStartStr() != null){
                    sql.append(vUpdater.getStartStr());
                  }

                  char escape = '\0';
                  // A resolver exists only when the base updater sees '_' or '%' in a string
                  // value; the text is then escaped with the resolver's character and an escape
                  // clause follows the closing quote.
                  SQLEscapeResolver resolver = vUpdater.getEscapeResolver(argument);
                  if (resolver != null) {
                    escape = resolver.resolve((Value)argument);
                    appendEscaped(sql, vUpdater.getObject(argument).toString(), escape);
                  } else
                    appendEscaped(sql, vUpdater.getObject(argument).toString());
                  
                  if (vUpdater.getEndStr() != null) {
                    sql.append(vUpdater.getEndStr());
                  }
                  sql.append('\'');

                  if (resolver != null)
                    sql.append(' ').append(ESCAPE).append(" '").append(escape).append("'");
              } else {
                sql.append(' ');
                appendExpression(sql, argument);
              }
              sql.append(')');
            }
          }
        }
      } else if (e instanceof ExplExpression) {

        ExplExpression ee = (ExplExpression)e;
        // Delimiters are kept as tokens, so each token naming a subfile column becomes column SQL
        // while numbers, dotted names, operators and spaces are copied, e.g. "QTY*2" gives column
        // SQL, "*", "2".
        StringTokenizer st = new StringTokenizer(ee.getExprString(), "+-*/,()=<> ", true);
        while (st.hasMoreTokens()) {
          String s = st.nextToken();
          char c = s.charAt(0);
          boolean b = s.indexOf('$') != -1;
          int i = s.indexOf('.');

          if (Character.isDigit(c)) {
            sql.append(s);
          } else {
            if (_generator.getSubfileInfo().containsColumn(s)) {
              _generator.appendColumnSQL(sql, s);
            } else if (i != -1) {
              sql.append(s);
            } else {
              sql.append(s);
            }
          }
        }
      }

      break;

    case Expression.TYPE_FUNCTION :
      // Arguments receive this node's not and checkReference; the parentheses are written only
      // when there is at least one argument.
      Function func = transformFunction((Function)expr);
      int cnt = func.getArgumentCount();
      sql.append(func.getName());
      if (cnt > 0) {
        sql.append('(');
        for(int i = 0; i < cnt; i++) {
          appendExpression(sql, func.getArgument(i), not, checkReference);
          if(i < cnt-1) sql.append(',');
        }
        sql.append(')');
      }
      break;

    case Expression.TYPE_CAST :
      // Writes "CAST(arg AS type)" with the node's data type text.
      Cast cast = (Cast)expr;
      sql.append("CAST(");
      appendExpression(sql, cast.getArgument());
      sql.append(" AS ");
      sql.append(cast.getDataType());
      sql.append(')');
      break;
    }
  }
  
  /**
   * Chooses comparisons whose column should be COALESCE-wrapped. Without NOT the negative ones
   * qualify, e.g. "NAME <> 'X'" becomes "(COALESCE(NAME,'') <> 'X')" and a row with null NAME
   * matches. Under a NOT the positive ones qualify, and ordering comparisons qualify both ways. A
   * null expression gives false.
   */
  private boolean isCheckReferenceValue(OpExpression expr, boolean not) {
    boolean ret = false;
    
    if (expr == null)
      return ret;
    
    if (not)  
      ret = expr.getOperator() == Operator.STARTS_WITH || 
            expr.getOperator() == Operator.EQUAL || 
            expr.getOperator() == Operator.CONTAINS || 
            expr.getOperator() == Operator.ENDS_WITH ||
            expr.getOperator() == Operator.LIKE || 
            expr.getOperator() == Operator.GREATER_EQUAL || 
            expr.getOperator() == Operator.GREATER || 
            expr.getOperator() == Operator.LESS_EQUAL || 
            expr.getOperator() == Operator.LESS;

    else {
      ret = expr.getOperator() == Operator.DIFFERENT || 
            expr.getOperator() == Operator.NOT_CONTAINS || 
            expr.getOperator() == Operator.NOT_ENDS_WITH || 
            expr.getOperator() == Operator.NOT_STARTS_WITH || 
            expr.getOperator() == Operator.NOT_LIKE ||
            expr.getOperator() == Operator.GREATER_EQUAL || 
            expr.getOperator() == Operator.GREATER || 
            expr.getOperator() == Operator.LESS_EQUAL || 
            expr.getOperator() == Operator.LESS;
    }
    
    return ret;
  }
  
  /**
   * Time and Timestamp extend java.util.Date, so they are tested before the Date branch; numbers
   * give "0" and other classes give "''". An exception is logged and yields null, and a null
   * default means no wrapping.
   */
  @SuppressWarnings("rawtypes")
  private String getStringValueForNull(Class clazz) {
    String ret = null;
    
    try {
      if (Number.class.isAssignableFrom(clazz))
        ret = "0";
      else if (Time.class.isAssignableFrom(clazz))
        ret = "'" + _generator.formatTime(DateTimeUtil.getMinCalendar().getTime()) + "'";
      else if (Timestamp.class.isAssignableFrom(clazz))
        ret =  "'" + _generator.formatTimestamp(DateTimeUtil.getMinCalendar().getTime()) + "'";
      else if (Date.class.isAssignableFrom(clazz) || 
          java.sql.Date.class.isAssignableFrom(clazz))
        ret =  "'" + _generator.formatDate(DateTimeUtil.getMinCalendar().getTime()) + "'";
      else 
        ret = "''";
    } catch (Exception e) {
      Util.logException(this, e);
    }
    
    return ret;
  }

  /**
   * Rewrites only a binary node whose right side is a Value or ExplExpression and whose left side
   * is a Reference, an ExplExpression, or a one-argument function of a Reference. IN_RANGE becomes
   * the range OR group, NOT_IN_RANGE becomes NOT of that group, NOT_IN becomes NOT(arg IN value),
   * and all other nodes are returned unchanged.
   */
  private Expression transform(Expression expr) {
    if (!(expr instanceof BinExpression)) {
      return expr;
    }
    BinExpression bin = (BinExpression)expr;
    Expression value = bin.getArgument(1);
    if ((!(value instanceof Value)) && (!(value instanceof ExplExpression))) {
      return expr;
    }
    Expression arg = bin.getArgument(0);
    if ((!(arg instanceof Reference)) && (!(arg instanceof ExplExpression))) {
      boolean ok = (arg instanceof Function) && (((Function)arg).getArgumentCount() == 1) && ((((Function)arg).getArgument(0) instanceof Reference));
      if (!ok) {
        return expr;
      }
    }

    Operator op = bin.getOperator();
    if (Operator.IN_RANGE.equals(op)) {
      return transformRange(expr);
    }
    if (Operator.NOT_IN_RANGE.equals(op)) {
      return new UnExpression(transformRange(expr), Operator.NOT);
    }
    if (Operator.NOT_IN.equals(op)) {
      return new UnExpression(new BinExpression(arg, value, Operator.IN), Operator.NOT);
    }

    return expr;
  }

  private Expression getFalseExpression() {
    return new BinExpression(new Value(Util.ZERO_INTEGER), new Value(Util.ONE_INTEGER));
  }

  /**
   *
   * @param expr BinExpression
   * @return Expression
   *
   * - Transform In Range
   */
  static Expression transformRange(Expression expr) {

    // Splits the string value on ';'. "lo...hi" becomes (ref >= lo AND ref <= hi) and any other
    // token becomes a two-argument BinExpression with ref. For example, "1...5;9" gives an OR of
    // the 1–5 range and the 9 term. A token starting with "..." is treated as one value, and a
    // single term is returned without the OR wrapper.
    NnExpression e = new NnExpression(Operator.OR);
    BinExpression bin = (BinExpression)expr;
    Expression ref = bin.getArgument(0);
    Value value = (Value)bin.getArgument(1);

    String className = value.getClassName();
    String values = (String)value.getValue();
    StringTokenizer st = new StringTokenizer(values, ";");
    while (st.hasMoreTokens()) {
      String tk = st.nextToken();
      int i = tk.indexOf("...");
      if (i > 0) {
        String s1 = tk.substring(0, i);
        String s2 = tk.substring(i + 3, tk.length());
        e.addArgument(new BinExpression(new BinExpression(ref, new Value(s1, className), Operator.GREATER_EQUAL), new BinExpression(ref, new Value(s2, className), Operator.LESS_EQUAL), Operator.AND));
      } else {
        e.addArgument(new BinExpression(ref, new Value(tk, className)));
      }
    }

    return (e.getArgumentCount() == 1) ? e.getArgument(0) : e;
  }
  
  /**
   * Returns formatter of the values.
   * @return Formatter of the values.
   */ 
  @Override
  SQLValueFormatter getValueFormatter() {
    // Delegates to the owning generator so values are formatted the same way as the rest of its
    // SQL.
    return _generator.getValueFormatter(); 
  }

}
