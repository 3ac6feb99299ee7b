/*
 * Builds insert, update and delete statements for the table of a detail's subfile as plain SQL
 * text, with every value written as a literal. Columns come from SubfileDataInfo and values from
 * the DataTransfer. A value is looked up by column id first, then by the subfile id, an underscore
 * and the column id. The _id column is left out of the written values and is used only to pick the
 * row. Formatting of expressions and values is handed to an SQLExpressionGenerator and an
 * SQLValueFormatter.
 */
package sk.galsato.esocrm.db;

import java.text.SimpleDateFormat;
import java.util.Date;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.DetailBase;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.util.StringUtil;

public class SQLDetailGenerator extends SQLGenerator {

  private DetailBase detail;
  private SQLExpressionGenerator exprGen;
  private SQLValueFormatter valForm;

  public SQLDetailGenerator(DetailBase detail) {
    this.detail = detail;
    exprGen = new SQLExpressionGenerator(this);
    valForm = new SQLValueFormatter();
  }

  /**
   * Metoda vraci prislusny generator slouzici ke generovani hodnot.
   */
  public SQLValueFormatter getValueFormatter() {
    return valForm;
  }

  /**
   * Metoda vraci informace o datovem podkouboru, se kterym detail pracuje.
   * @return informace o datovem podkouboru.
   */
  public SubfileInfo getSubfileInfo() {
    return detail.getSubfileInfo();
  }

  protected void appendExpressionSQL(StringBuffer sql, Expression expr) {
    exprGen.appendExpression(sql, expr);
  }

  /**
   * The values list follows SubfileDataInfo's column order and leaves out _id.
   */
  public String createInsertSQL(SubfileInfo subfileInfo, SubfileDataInfo subfileDataInfo, DataTransfer transfer) {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("insert into "); //$NON-NLS-1$
	appendTableName(stringBuffer, subfileInfo);
    stringBuffer.append(" (");
    appendColumns(stringBuffer, subfileDataInfo, subfileInfo);
    stringBuffer.append(" )");
    stringBuffer.append(" values (");
    appendColumnsValues(stringBuffer, subfileDataInfo, subfileInfo, transfer);
    stringBuffer.append(")");

    return stringBuffer.toString();
  }

  public String createUpdateSQL(SubfileInfo subfileInfo, SubfileDataInfo subfileDataInfo, DataTransfer transfer) {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("update "); //$NON-NLS-1$
	appendTableName(stringBuffer, subfileInfo);
    stringBuffer.append(" set ");
    appendColumnsAndValues(stringBuffer, subfileInfo, subfileDataInfo, transfer);
    Object id = transfer.getId();
    // Without an id no where clause is added, and the update applies to every row of the table.
    // The id is appended as is, without quotes.
    if (id != null) {
      stringBuffer.append(" where _id="+id);
    }
    return stringBuffer.toString();
  }

  private void appendColumnsAndValues(StringBuffer stringBuffer, SubfileInfo subfileInfo, SubfileDataInfo subfileDataInfo, DataTransfer transfer) {
    boolean commaAppended=false;
    for (int i=0; i<subfileDataInfo.getColumnCount(); i++) {
      String columnId = subfileDataInfo.getColumnId(i);
      if (!"_id".equals(columnId)) {
        // The comma goes before every included column except the first, so a skipped _id never
        // leaves a stray comma.
        if (commaAppended) {
          stringBuffer.append(",");
        }
        Object objValue = transfer.getObjValue(columnId);
        // Fallback key: for subfile id cust and column name, the value is read from cust_name.
        if (objValue==null && !StringUtil.isNullOrBlank(subfileInfo.getId())) {
          objValue = transfer.getObjValue(subfileInfo.getId()+"_"+columnId);
        }
        // A java.util.Date value is written as yyyy-MM-dd text, which drops the time of day.
        if (objValue instanceof Date) {
          java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
          objValue = dateFormat.format(objValue);
        }
        if (objValue==null) {
          stringBuffer.append(subfileDataInfo.getColumnId(i)+"= null ");
        }
        else {
          // Every non-null value, numbers included, is written as a quoted string with its single
          // quotes doubled.
          stringBuffer.append(subfileDataInfo.getColumnId(i)+"='"+objValue.toString().replace("'", "''")+"'");
        }
        commaAppended=true;
      }
    }
  }

  private void appendColumnsValues(StringBuffer stringBuffer, SubfileDataInfo subfileDataInfo, SubfileInfo subfileInfo, DataTransfer transfer) {
    boolean commaAppended=false;
    for (int i=0; i<subfileDataInfo.getColumnCount(); i++) {
      String columnId = subfileDataInfo.getColumnId(i);
      if (!"_id".equals(columnId)) {
        if (commaAppended) {
          stringBuffer.append(",");
        }
        Object objValue = transfer.getObjValue(columnId);
        if (objValue==null && !StringUtil.isNullOrBlank(subfileInfo.getId())) {
          objValue = transfer.getObjValue(subfileInfo.getId()+"_"+columnId);
        }
        // The same yyyy-MM-dd conversion as in updates, done here through transformForStore.
        objValue  = this.transformForStore(objValue);
        if (objValue == null) {
          stringBuffer.append("null");
        }
        else {
          stringBuffer.append("'" + objValue.toString().replace("'", "''") + "'");
        }

        commaAppended=true;
      }
    }
  }
  private Object transformForStore(Object aValue) {
    Object retVal = aValue;
    if (aValue != null) {
      if (aValue instanceof Date) {
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
        retVal = dateFormat.format(aValue);
      } 
    }
    return retVal;
  }
  
  public String createDeleteSQL(SubfileInfo info, Object id) {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("delete from "); //$NON-NLS-1$
	appendTableName(stringBuffer, info);
    // The id goes into the where clause through its toString, without quotes.
    stringBuffer.append(" where _id="+id);
    return stringBuffer.toString();
  }

  public void appendColumnSQL(StringBuffer sql, String id) {
	  // Maps the given column id to the id stored on the detail's subfile column.
	  sql.append(detail.getSubfileInfo().getColumn(id).getId());
  }

  /**
   * Quoting is decided from the class of the value as passed in, before the date or array
   * conversion below. An array becomes a parenthesized, comma-separated list whose elements are
   * each formatted by this same method, so a null element becomes NULL.
   */
  String getParamString(Object value) {
    if (value == null) return "NULL";

    boolean quotes = exprGen.isClassQuoted(value.getClass().getName());
    if (value instanceof Date) {
      value = valForm.formatDate((Date) value);
    } else if (value instanceof Object[]) {
      StringBuffer array = new StringBuffer();
      Object[] objs = (Object[]) value;
      array.append('(');
      for(int i = 0; i < objs.length; ++i) {
        array.append(getParamString(objs[i]));
        if(i < objs.length - 1) array.append(',');
      }
      array.append(')');
      value = array;
    }

    String strVal = value.toString();
    if (quotes) {
      return "'" + strVal.replace("'", "''") + "'";
    } else {
      return strVal;
    }
  }

  public String formatDate(Date value) {
    return valForm.formatDate(value);
  }

  public String formatTime(Date value) {
    return valForm.formatTime(value);
  }

  public String formatTimestamp(Date value) {
    return valForm.formatTimestamp(value);
  }

}
