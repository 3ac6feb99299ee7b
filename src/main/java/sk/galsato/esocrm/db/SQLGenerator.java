package sk.galsato.esocrm.db;

import java.util.Date;

import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;

/**
 * Base class of all SQL generators.
 */
public abstract class SQLGenerator {

  /**
   * Appends column SQL code of the corresponding column identifier.
   */
  public abstract void appendColumnSQL(StringBuffer sql, String columnId);

  /**
   * Appends SQL code of the expression to the string buffer.
   * @param sb String buffer.
   * @param expr Expression.
   */
  protected abstract void appendExpressionSQL(StringBuffer sb, Expression expr);

  /**
   * Returns information of the subfile columns relativelly to the data returned
   * by the SQL select statement.
   * @return Information of subfile columns.
   */
  public abstract SubfileInfo getSubfileInfo();

  public abstract String formatDate(Date date);

  public abstract String formatTime(Date time);

  public abstract String formatTimestamp(Date timestamp);

  public abstract SQLValueFormatter getValueFormatter();

  /**
   * Creates Delete SQL statement.
   * @param subfileInfo Info of the subfile.
   * @param id ID.
   * @return Delete SQL statement.
   */
  public abstract String createDeleteSQL(SubfileInfo subfileInfo, Object id);

  /**
   * Returns SQL select statement for subfile.
   * @param expr Filter of the select statement - expression.
   * @param subfileDataInfo Info of the subfile data.
   * @param subfileInfo Info of the subfile.
   * @return SQL select statement for subfile.
   */
  public String createSelectSQL(Expression expr,
      SubfileDataInfo subfileDataInfo, SubfileInfo subfileInfo) {
    StringBuffer sb = new StringBuffer();
    // "_id" is always selected first, which is why appendColumns skips it.
    sb.append("select _id,");
    appendColumns(sb, subfileDataInfo, subfileInfo);
    sb.append(" from ");
    appendTableName(sb, subfileInfo);
    appendFilter(sb, expr);
    return sb.toString();
  }

  public String createSelectSQL(SubfileDataInfo sfDataInfo, SubfileInfo sfInfo, Object id) {
    StringBuffer sb = new StringBuffer();
    sb.append("select _id,");
    appendColumns(sb, sfDataInfo, sfInfo);
    sb.append(" from ");
    appendTableName(sb, sfInfo);
    sb.append(" where _id = ");
    appendIdLiteral(sb, id);
    return sb.toString();
  }

  /**
   * Numbers and null are written bare (null as "null"). Anything else is quoted, with each quote
   * doubled, e.g. O'Brien gives 'O''Brien'.
   */
  private static void appendIdLiteral(StringBuffer sb, Object id) {
    if (id == null || id instanceof Number) {
      sb.append(id);
      return;
    }
    String s = id.toString();
    sb.append('\'');
    for (int i = 0, n = s.length(); i < n; i++) {
      char c = s.charAt(i);
      if (c == '\'') {
        sb.append('\'');
      }
      sb.append(c);
    }
    sb.append('\'');
  }

  /**
   * Adds " where " only for a non-null filter, so a null filter selects all rows.
   */
  protected void appendFilter(StringBuffer sb, Expression filter) {
    if (filter != null) {
      sb.append(" where ");
      appendExpressionSQL(sb, filter);
    }
  }

  protected void appendTableName(StringBuffer sb, SubfileInfo subfileInfo) {
    sb.append(subfileInfo.getTableName());
  }

  /**
   * Skips "_id", already selected, and grouped columns. Commas go only between the columns
   * written.
   */
  protected void appendColumns(StringBuffer sb, SubfileDataInfo subfileDataInfo,
      SubfileInfo subfileInfo) {
    boolean afterFirst = false;
    int n = subfileDataInfo.getColumnCount();
    for (int i = 0; i < n; i++) {
      String colId = subfileDataInfo.getColumnId(i);
      if ("_id".equals(colId) || subfileInfo.getColumn(colId).getGroupId() != null) {
        continue;
      }

      if (afterFirst) {
        sb.append(",");
      }

      sb.append(subfileInfo.getColumn(colId).getId());
      afterFirst = true;
    }
  }
}
