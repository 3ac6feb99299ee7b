/*
 * Builds SQL text for a subfile: the main data query, a single-row query by id, aggregate queries
 * (count, sum, avg, min, max) and a delete statement. Each query run starts with resetStatus, then
 * collects the columns to read (requested, filter-only and sort columns plus the columns their
 * expressions use), then handleAliases assigns a table alias to every column and joined group. The
 * append methods then write the select list, FROM with joins, where, group by, having and order by
 * into one buffer. For union definitions the same steps repeat per branch, swapping the current
 * definition in both this object and the subfile and restoring the top one at the end.
 * disposeUnusedData then drops the alias maps, so every public query method rebuilds them before
 * using any append method.
 */
package sk.galsato.esocrm.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import sk.galsato.esocrm.AbstractEntityController;
import sk.galsato.esocrm.exp.ExpUtil;
import sk.galsato.esocrm.exp.ExplExpression;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.exp.Function;
import sk.galsato.esocrm.exp.OpExpression;
import sk.galsato.esocrm.exp.Reference;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.subfile.ColumnGroup;
import sk.galsato.esocrm.subfile.ColumnInfo;
import sk.galsato.esocrm.subfile.Sort;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.subfile.SubfileSettings;
import sk.galsato.esocrm.util.InternalException;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;

/**
 * Generator of SQL for subfile.
 */
public class SQLSubfileGenerator extends SQLGenerator {
    /**
     * Table alias given to the derived table that aggregate queries select from when the query
     * groups rows or is a union.
     */
    private static final String    TAB_ALIAS  = "TAB_ALIAS";
    /**
     * Column alias given to the aggregated column inside that derived table, so the outer function
     * can name it regardless of the column's real name or expression.
     */
    private static final String    COL_ALIAS  = "COL_ALIAS";
    /**
     * Pseudo group id for columns that have no group; it always resolves to the main table alias
     * and ends the reference chains walked by the join filter code.
     */
    public static final String     MAIN_GROUP = "MainGroup";

    /**
     * Source of the definition, filter, having, settings and parameters; union handling
     * temporarily replaces its database definition.
     */
    protected Subfile              databaseSubfile;
    /**
     * Database definition of the branch being generated; reloaded from the subfile by resetStatus
     * and switched to each union branch in turn.
     */
    protected DatabaseSubfileInfo  dsInfo;

    private SQLExpressionGenerator expressionGenerator;
    private SQLValueFormatter      formatter;

    /**
     * Columns in select-list order; this order also gives the 1-based positions used in order by
     * for unions and expression columns.
     */
    protected ArrayList<String>    columnsToRead;
    /**
     * Same ids as columnsToRead, kept in step with it for membership tests.
     */
    protected Set<String>          columnsToReadS;
    /**
     * Ids of requested columns defined by an expression; the order by refers to these by position
     * because they have no alias.column form.
     */
    protected List                 expressionColumns;
    /**
     * Column id to the alias of the table that holds it; the first alias assigned to a column is
     * kept.
     */
    protected Map<String, String>  columnsToAliases;
    // Map groupId --> alias
    Map                            groupToAliases;
    // Map alias --> groupId
    protected Map                  aliasesToGroups;
    // Map alias --> table
    protected Map                  aliasesToTables;
    /**
     * Aliases of joined groups that have their own table, in the order their joins are written
     * after the main table.
     */
    protected List                 aliases;

    /**
     * Formatter and expression generator are created once; the expression generator calls back
     * into this object for columns and parameters.
     */
    public SQLSubfileGenerator(Subfile databaseSubfile) {
        this.databaseSubfile = databaseSubfile;
        expressionGenerator = new SQLExpressionGenerator(this);
        formatter = new SQLValueFormatter();
    }

    /**
     * Writes one column as alias.column, or as a parenthesized raw expression when the definition
     * has no physical column and the expression starts with the Expl: prefix; other expression
     * columns write nothing here. The alias falls back to the main alias when the column has none,
     * which requires handleAliases to have run since the last disposeUnusedData.
     */
    @Override
    public void appendColumnSQL(StringBuffer result, String columnId) {
        String alias = (String) columnsToAliases.get(columnId);
        if (alias == null) {
            alias = SQLTableAliases.INSTANCE.getMain();
        }

        String tableName = (String) aliasesToTables.get(alias);
        if (tableName == null) {
            tableName = dsInfo.getTable();
        }

        DatabaseSubfileColumnInfo column = dsInfo.getColumn(columnId);
        String col = null;

        // A column id with no definition makes column null; the log records the id and the SQL
        // written so far before the exception is rethrown.
        try {
            col = column.getColumn();
        } catch (NullPointerException ex) {
            Util.log(this, "Column info not found, columnId=" + columnId + "\nQuery: " + result);
            throw ex;
        }
        if (col != null) {
            appendTableAndColumn(result, alias, col);
        } else {
            String expr = column.getExpression();
            if (expr.startsWith("Expl:")) {
                expr = expr.substring("Expl:".length(), expr.length());
                result.append(" (");
                result.append(expr);
                result.append(") ");
            }
        }
    }

    /**
     * Starts the select list; distinct comes only from the branch definition passed in, so each
     * union branch decides it for itself.
     */
    private void appendSelectSQL(StringBuffer result, DatabaseSubfileInfo dsi) {
        result.append("select ");
        if (dsi.isDistinct()) {
        	result.append("distinct ");
        }
    }

    /**
     * Writes the columns separated by commas, with none after the last; an empty read list writes
     * nothing, leaving an empty select list.
     */
    private void appendColumnsSQL(StringBuffer result) {
        int size = columnsToRead.size();
        for (int i = 0, minusOne = size - 1; i < minusOne; i++) {
            appendColumnSQL(result, (String) columnsToRead.get(i));
            result.append(',');
        }
        if (size > 0) {
            appendColumnSQL(result, (String) columnsToRead.get(size - 1));
        }
    }

    @Override
    protected void appendExpressionSQL(StringBuffer result, Expression expression) {
        expressionGenerator.appendExpression(result, expression);
    }

    /**
     * Writes the subfile filter as the where clause; later clauses rely on this to know whether
     * where has been written.
     */
    private void appendFilterSQL(StringBuffer result) {
        Expression filterExpression = databaseSubfile.getFilterExpression();
        if (filterExpression != null) {
            result.append(" where ");
            appendExpressionSQL(result, filterExpression);
        }
    }

    /**
     * The search filter is joined to the subfile filter with a plain and when a filter exists,
     * otherwise it opens the where clause itself; union branches and aggregate queries do not call
     * this.
     */
    private void appendSearchFilterSQL(StringBuffer result) {
        Expression searchFilter = databaseSubfile.getSubfileSettings().getSearchFilter();
        if (searchFilter != null) {
            if (databaseSubfile.getFilterExpression() != null) {
                result.append(" and ");
            } else {
                result.append(" where ");
            }
            appendExpressionSQL(result, searchFilter);
        }
    }

    /**
     * Writes the main table with the main alias and then one join per entry in aliases, in list
     * order, so a join can only name aliases that appear before it. Each group's reference type
     * picks the join kind, and type 4 joins unconditionally with on 1=1. For a group with several
     * references, the comma-separated join string is paired by position with the reference ids:
     * join string A_ID, B_ID with references X and Y gives alias.A_ID=<alias of X>.<column of X>
     * and alias.B_ID=<alias of Y>.<column of Y>. Fewer join columns than references throws.
     */
    private void appendFromSQL(StringBuffer result) {
        result.append(" from ");
        result.append(parseTable(dsInfo.getTable()));
        result.append(' ');
        result.append(SQLTableAliases.INSTANCE.getMain());

        for (int i = 0, size = aliases.size(); i < size; i++) {
            String alias = (String) aliases.get(i);
            String table = (String) aliasesToTables.get(alias);
            String groupId = (String) aliasesToGroups.get(alias);
            ColumnGroup group = getSubfileInfo().getColumnGroup(groupId);
            // The joined table text may be rewritten so the main filter is already applied inside
            // it.
            table = applyJoinFilter(groupId, table);
            int joinType = group.getReferenceType();
            result.append(' ');
            result.append(getJoinType(joinType));
            result.append(" join ");
            result.append(table);
            result.append(' ');
            result.append(alias);
            result.append(" on ");

            if (joinType == 4) {
                result.append("1=1");
            } else if (group.hasMultipleReferences()) {
                JoinInfo joins = dsInfo.getTableId(groupId);
                String joinCols = joins.getJoinString();
                StringTokenizer joinTokens = new StringTokenizer(joinCols, ",");
                for (int j = 0, refCount = group.getReferencesCount(); j < refCount; j++) {
                    String refColId = group.getReferenceId(j);
                    if (joinTokens.hasMoreTokens()) {
                        String colName = joinTokens.nextToken();
                        appendJoinElement(result, alias, table, groupId, refColId, colName.trim());
                    } else {
                        throw new RuntimeException("Not enough referencing columns for " + group.getId());
                    }
                    if (j < refCount - 1) {
                        result.append(" and ");
                    }
                }
            } else {
                appendJoinElement(result, alias, table, groupId, group.getReferenceId(), dsInfo.getTableId(groupId).getJoinString());
            }
        }
    }

    /**
     * Pushes the subfile's main filter into a joined table text (normally a derived query) when
     * the group has a join filter column. Inner joins are added that link the group's referenced
     * table, and the tables of every group the filter uses, back through single-column references,
     * all under aliases ending in _JF. The filter is then written with its aliases renamed to
     * those _JF aliases and inserted as that text's where clause. Whenever a step cannot be
     * expressed (no filter, no join filter column, a multi-column join, a table that is not a
     * plain name, a group met twice), the original table text is returned unchanged.
     */
    private String applyJoinFilter(String groupId, String table) {
        Expression filter = databaseSubfile.getFilterExpression();
        String col = dsInfo.getJoinFilterColumn(groupId);
        SubfileInfo si = getSubfileInfo();
        ColumnGroup group = si.getColumnGroup(groupId);

        // All three conditions are needed before any rewriting; otherwise the join uses the table
        // as defined.
        if (filter == null || col == null || !jfIsOneColumnJoin(group)) {
            return table;
        }

        // Set of groups already contained in joins
        Set contained = new HashSet();

        StringBuffer joins = new StringBuffer();
        // The first join brings in the table of the group that owns the referenced column and
        // matches its column to the join filter column.
        String refColId = group.getReferenceId();
        String refGroupId = jfGetGroupIdByColumnId(refColId);
        String refTable = getTableNameByGroupId(refGroupId);

        // Only a bare table name (letters, digits, underscore) can be joined; any other text stops
        // the rewrite.
        if (!jfIsSimpleTableName(refTable)) {
            return table;
        }

        String alias = jfGetJoinFilterAlias(refGroupId);
        joins.append(" inner join ");
        joins.append(refTable);
        joins.append(" ");
        joins.append(alias);
        joins.append(" on ");
        joins.append(alias);
        joins.append(".");
        joins.append(dsInfo.getColumn(refColId).getColumn());
        joins.append("=");
        joins.append(col);
        contained.add(refGroupId);

        // When the referenced column is not in the main table, the walk follows single-column
        // references upward, joining each next table on its joining column equal to the previous
        // _JF alias's id column, until the main group is reached.
        if (!MAIN_GROUP.equals(refGroupId)) {
            group = si.getColumnGroup(refGroupId);
            if (jfIsOneColumnJoin(group)) {
                refColId = group.getReferenceId();
            } else {
                return table;
            }
            String nextGroupId = jfGetGroupIdByColumnId(refColId);

	        while (!MAIN_GROUP.equals(refGroupId)) {
	            String refIdColumn = dsInfo.getTableId(refGroupId).getColumn();
	            refTable = getTableNameByGroupId(nextGroupId);
                // A group met a second time or a table that is not a plain name abandons the whole
                // rewrite.
                if (contained.contains(nextGroupId) || !jfIsSimpleTableName(refTable)) {
                    return table;
                }
	            String joinColumn = dsInfo.getColumn(refColId).getColumn();
	            alias = jfGetJoinFilterAlias(nextGroupId);

	            joins.append(" inner join ");
	            joins.append(refTable);
	            joins.append(" ");
	            joins.append(alias);
	            joins.append(" on ");
	            joins.append(alias);
	            joins.append(".");
	            joins.append(joinColumn);
	            joins.append("=");
	            joins.append(jfGetJoinFilterAlias(refGroupId));
	            joins.append(".");
	            joins.append(refIdColumn);
	            contained.add(nextGroupId);

	            refGroupId = jfGetGroupIdByColumnId(refColId);
	            if (!MAIN_GROUP.equals(refGroupId)) {
	                group = si.getColumnGroup(refGroupId);
	                if (jfIsOneColumnJoin(group)) {
	                    refColId = group.getReferenceId();
	                } else {
                        return table;
                    }
	            }
	        }
        }

        // Every column the filter uses, function arguments included, must be reachable inside the
        // rewritten text, so each column's group chain is joined unless that group is already
        // present.
        Set refColumns = ExpUtil.getAllReferencesIncludingFunctionsArguments(filter);
        for (Iterator it = refColumns.iterator(); it.hasNext();) {
            String columnId = (String) it.next();
            String table2 = null;
            String col2 = null;
            List tmpJoins = new ArrayList();
            refGroupId = jfGetGroupIdByColumnId(columnId);
            if (!contained.contains(refGroupId)) {
	            group = si.getColumnGroup(refGroupId);
	            if (jfIsOneColumnJoin(group)) {
	                refColId = group.getReferenceId();
	            } else
	                return table;
                String nextGroupId = jfGetGroupIdByColumnId(refColId);

	            // The loop walks from the column's group toward the main group; refColId becomes
	            // null once the main group is reached.
	            while (refColId != null) {
	                String id = dsInfo.getTableId(refGroupId).getColumn();
	                table2 = getTableNameByGroupId(refGroupId);
	                if (!jfIsSimpleTableName(table2))
	                    return table;

	                // A join is added only for groups not yet present, and only when the group it
	                // links to is a plain table.
	                if (!contained.contains(refGroupId) && jfIsSimpleTableName(getTableNameByGroupId(nextGroupId))) {
		                col2 = dsInfo.getColumn(refColId).getColumn();
		                StringBuffer join3 = new StringBuffer();
		                alias = jfGetJoinFilterAlias(refGroupId);
		                join3.append(" inner join ");
		                join3.append(table2);
		                join3.append(" ");
		                join3.append(alias);
		                join3.append(" on ");
		                join3.append(alias);
		                join3.append(".");
		                join3.append(id);
		                join3.append("=");
		                join3.append(jfGetJoinFilterAlias(nextGroupId));
		                join3.append(".");
		                join3.append(col2);
		                tmpJoins.add(join3);
		                contained.add(refGroupId);
	                }

	                refGroupId = jfGetGroupIdByColumnId(refColId);
	                if (!MAIN_GROUP.equals(refGroupId)) {
	                    group = si.getColumnGroup(refGroupId);
	                    if (jfIsOneColumnJoin(group)) {
	                        refColId = group.getReferenceId();
	                        nextGroupId = jfGetGroupIdByColumnId(refColId);
	                    } else
	                        return table;
	                } else
	                    refColId = null;
	            }
	            // The joins were collected from the filter column toward the main table; appending
	            // them in reverse puts those nearer the main table first.
	            for (int i = tmpJoins.size() - 1; i >= 0; i--) {
	                StringBuffer buff = (StringBuffer) tmpJoins.get(i);
	                joins.append(buff);
	                joins.append(" ");
	            }
            }
        }

        // Joins go before the first top-level WHERE, GROUP, ORDER or HAVING, or before the closing
        // parentheses when there is none of these.
        String joinedTable = jfInsertJoin(table, joins.toString());

        StringBuffer where = new StringBuffer();
        appendExpressionSQL(where, filter);
        // A null result means some filter column has no alias or physical column, so the filter
        // cannot be moved and the table is used as defined.
        String string = jfAliasesAdjustment(refColumns, where.toString());
        if (string == null)
            return table;
        return jfInsertFilter(joinedTable, string);
    }

    /**
     * Returns true only when the group reports zero entries in its reference list; any other group
     * is logged at fine level and refused by the join filter code.
     */
    private boolean jfIsOneColumnJoin(ColumnGroup group) {
        boolean result = (group.getReferencesCount() == 0);
        if (!result) {
            String msg = "Multiple column join for group " + group.getId();
            Log.fine(databaseSubfile.getId(), msg);
        }
        return result;
    }

    /**
     * For each column id, replaces the text alias.column with alias_JF.column in the rendered
     * filter. For example, B.NAME='x' becomes B_JF.NAME='x'. Returns null as soon as one column
     * has no alias or no physical column, since that column could not be redirected.
     */
    private String jfAliasesAdjustment(Set colnames, String string) {
        for (Iterator it = colnames.iterator(); it.hasNext();) {
            String colname = (String) it.next();
            String alias = (String) columnsToAliases.get(colname);
            String col = dsInfo.getColumn(colname).getColumn();
            if (alias == null || col == null) {
                string = null;
                break;
            }
            string = StringUtil.replace(string, alias + "." + col, alias + "_JF." + col);
        }
        return string;
    }

    /**
     * The returned index is measured on the trimmed, upper-cased text and applied to the original
     * string, so the text is expected to start without whitespace.
     */
    private String jfInsertJoin(String query, String join) {
        int idx = jfIndexOfKeyword(query, new String[] { "WHERE", "GROUP", "ORDER", "HAVING" });
        if (idx < 0) {
            idx = jfIndexOfStatementEnd(query);
        }
        return query.substring(0, idx) + join + " " + query.substring(idx);
    }

    /**
     * Counts the opening parentheses before the first other non-whitespace character, then steps
     * back past the same number of closing parentheses from the end. For (select x from t) the
     * count is 1 and the result is the index of the last ), so inserted text lands inside the
     * parentheses. With no leading parenthesis the result is the text length.
     */
    private int jfIndexOfStatementEnd(String query) {
        int length = query.length();
        boolean knownTerminator = false;
        int terminatorsCount = 0;
        for (int i = 0; !knownTerminator && i < length; i++) {
            char ch = query.charAt(i);
            if (ch == '(')
                terminatorsCount++;
            else if (!Character.isWhitespace(ch))
                knownTerminator = true;
        }

        int idx = length;
        if (terminatorsCount > 0) {
            while (terminatorsCount > 0) {
                idx = query.lastIndexOf(')', idx - 1);
                terminatorsCount--;
            }
        }
        return idx;
    }

    /**
     * Adds the condition as the first part of the query's where clause. Without a WHERE, a new
     * where clause is placed before GROUP, ORDER or HAVING or before the closing parentheses. With
     * a WHERE, the old condition is wrapped: ... WHERE X=1 ORDER BY Y becomes ... WHERE <new> and
     * (X=1) ORDER BY Y.
     */
    private String jfInsertFilter(String table, String string) {
        // Check if query contains WHERE
        int idx1 = jfIndexOfKeyword(table, new String[] { "WHERE" });

        // Check if query contains keywords for the end of filter definition
        // (GROUP, ORDER or HAVING)
        int idx2 = jfIndexOfKeyword(table, new String[] { "GROUP", "ORDER", "HAVING" });
        if (idx2 < 0) {
            idx2 = jfIndexOfStatementEnd(table);
        }
        String result;
        if (idx1 < 0) {
            result = table.substring(0, idx2) + " where " + string + " " + table.substring(idx2);
        } else {
            // The offset skips the keyword and the one whitespace character that jfIndexOfKeyword
            // requires after it.
            String filter = table.substring(idx1 + "WHERE".length() + 1, idx2);
            result = table.substring(0, idx1 + "WHERE".length() + 1) + string + " and (" + filter + ") " + table.substring(idx2);
        }
        return result;
    }

    /**
     * Parse whole query and find index of any from given keywords.
     * @param query
     *            query
     * @param keywords
     *            keywords in upper case
     * @return index of first occurrence of any of keywords
     */
    private int jfIndexOfKeyword(String query, String[] keywords) {
        // Ignoring upper parenthesis
        query = query.trim().toUpperCase();
        int length = query.length();

        // Searching for first character that is neither whitespace nor parenthesis
        int idx = length;
        boolean knownTerminator = false;
        for (int i = 0; !knownTerminator && i < length; i++) {
            char ch = query.charAt(i);
            if (ch != '(' && !Character.isWhitespace(ch)) {
                idx = i;
                knownTerminator = true;
            }
        }

        // The scan starts after any leading parentheses and whitespace, so a query wrapped in
        // parentheses is searched at its own top level.
        for (int i = idx; i < length; i++) {
            char ch = query.charAt(i);

            // If parenthesis occurs it has to be skipped
            if (ch == '(') {
                // tmp ends up one past the opening parenthesis; the counting loop moves it past
                // the matching close, and setting i to tmp - 1 lets the loop's increment continue
                // just after that close.
                int tmp = i++;
                if (tmp <= length) {
                    tmp++;
                    ch = query.charAt(tmp);

                    // Counting number of opening and closing parenthesis
                    int opens = 1;
                    int closes = 0;
                    while (opens != closes && tmp < length) {
                        ch = query.charAt(tmp);
                        if (ch == '(')
                            opens++;
                        else if (ch == ')')
                            closes++;
                        tmp++;
                    }
                    i = tmp - 1;
                }
            } else {
                // Searching for keywords in current part of query
                int leftParIdx = query.indexOf('(', i);
                if (leftParIdx < 0)
                    leftParIdx = length;

                String subQuery = query.substring(i, leftParIdx);
                boolean keywordOccured = false;
                for (int j = 0; !keywordOccured && j < keywords.length; j++) {
                    String keyword = keywords[j];
                    int tmpIdx = subQuery.indexOf(keyword);
                    if (tmpIdx >= 0) {
                        tmpIdx += keyword.length();
                        // Requiring whitespace after the keyword avoids matching identifiers that
                        // merely start with it, such as ORDERS.
                        if (Character.isWhitespace(subQuery.charAt(tmpIdx))) {
                            keywordOccured = true;
                            return i + tmpIdx - keyword.length();
                        }
                    }
                }
                // The loop's increment then lands on that opening parenthesis, which the other
                // branch skips.
                i = leftParIdx - 1;
            }
        }
        return -1;
    }

    /**
     * Columns without a group belong to the main table, shown by the MAIN_GROUP pseudo id.
     */
    private String jfGetGroupIdByColumnId(String refColId) {
        ColumnInfo ci = getSubfileInfo().getColumn(refColId);
        String groupId = ci.getGroupId();
        return groupId == null ? MAIN_GROUP : groupId;
    }

    /**
     * Builds the _JF alias from the group's normal alias, which createGroupAlias creates if the
     * group has none yet.
     */
    private String jfGetJoinFilterAlias(String groupId) {
        String result = createGroupAlias(groupId) + "_JF";
        return result;
    }

    /**
     * True only when every character is a letter, digit or underscore; an empty string also counts
     * as simple.
     */
    private boolean jfIsSimpleTableName(String table) {
        boolean result = true;
        for (int i = 0; result && i < table.length(); i++) {
            char ch = table.charAt(i);
            result = Character.isLetterOrDigit(ch) || ch == '_';
        }
        return result;
    }

    /**
     * The main group uses the definition's own table; any other group uses the table registered
     * for it, which may be null.
     */
    private String getTableNameByGroupId(String groupId) {
        return groupId.equals(MAIN_GROUP) ? dsInfo.getTable() : dsInfo.getTable(groupId);
    }

    /**
     * Writes one equality of a join condition, choosing the form from refColId: $codeJoin writes a
     * parameter with optional conditions from colName, $xmlJoin writes colName as an expression, a
     * leading colon compares the joined column with a parameter value, and any other id compares
     * the joined column with the referenced column's alias.column. A null colName means the joined
     * column Id.
     */
    private void appendJoinElement(StringBuffer result, String alias, String table, String groupId, String refColId,
            String colName) {
        // xml expressions
        if ("$codeJoin".equals(refColId)) {
            appendParamWithConditions(result, colName);
        } else if ("$xmlJoin".equals(refColId)) {
            appendXmlExpr(result, groupId, alias, table, colName);
        } else if (refColId.startsWith(":")) {
            appendTableAndColumn(result, alias, (colName == null ? "Id" : colName));
            result.append('=');
            appendParam(result, refColId);
        } else {
            boolean isNullJoinString = false;
            // A join column ending in NULL asks for null-safe equality: PARENT_ID NULL against a
            // column with alias B and column ID gives (alias.PARENT_ID=B.ID or ((alias.PARENT_ID
            // is null) and (B.ID is null))).
            if (colName != null && colName.endsWith(" NULL")) {
                isNullJoinString = true;
                colName = colName.substring(0, colName.length() - " NULL".length());
                result.append('(');
            }
            String leftJoinName = (colName == null ? "Id" : colName);
            // A quoted or numeric join column is written as a literal, not prefixed with the
            // alias.
            if (!isConstant(leftJoinName)) {
                appendTableAndColumn(result, alias, leftJoinName);
            } else {
                result.append(leftJoinName);
            }

            result.append('=');
            if (isConstant(refColId)) {
                result.append(refColId);
            } else {
                result.append((String) columnsToAliases.get(refColId));
                result.append('.');
                DatabaseSubfileColumnInfo colInfo = dsInfo.getColumn(refColId);
                // The referenced column's alias was read first, so a missing definition is
                // detected only after part of the condition is written.
                if (colInfo == null) {
                    throw new InternalException("Map for column " + refColId + " not found in subfile definition");
                }
                result.append(colInfo.getColumn());

                if (isNullJoinString) {
                    result.append(" or ((");
                    appendTableAndColumn(result, alias, leftJoinName);
                    result.append(" is null) and (");
                    appendTableAndColumn(result, (String) columnsToAliases.get(refColId), colInfo.getColumn());
                    result.append(" is null)))");
                }
            }
        }
    }

    /**
     * A value is a literal when it is non-empty and starts with a single quote or a digit, so '5'
     * and 12 count but -3 does not.
     */
    private boolean isConstant(String refColId) {
        return (refColId != null && refColId.length() > 0
        && (refColId.charAt(0) == '\'' || Character.isDigit(refColId.charAt(0))));
    }

    /**
     * Splits the text on $: the first token that is neither and nor or is the parameter name, an
     * and/or token before it is written to its left and one after it to its right. For $and$Flt$
     * the left is and, the parameter is Flt and nothing is written on the right. Later
     * non-condition tokens are ignored, and the name is looked up exactly as written.
     */
    private void appendParamWithConditions(StringBuffer result, String exprString) {
        StringTokenizer xmlTokens = new StringTokenizer(exprString, "$");
        // $Condition$:param$Condition$
        String param = null;
        String left = null;
        String right = null;
        while (xmlTokens.hasMoreTokens()) {
            String token = xmlTokens.nextToken();
            if (!"and".equalsIgnoreCase(token) && !"or".equalsIgnoreCase(token)) {
                if (param == null) {
                    param = token;
                }
            } else {
                if (param == null) {
                    left = token;
                } else {
                    right = token;
                }
            }
        }
        appendParam(result, param, left, right);
    }

    /**
     * count(*) is produced by passing * as the column id; any other id goes through the normal
     * column rendering.
     */
    private void appendFunctionSQL(StringBuffer result, String columnId, String function) {
        result.append(function);
        result.append('(');
        if ("*".equals(columnId)) {
            result.append("*");
        } else {
            appendColumnSQL(result, columnId);
        }
        result.append(')');
    }

    /**
     * Only read columns marked as grouped are written, in read order; group by is written before
     * the first and commas before the rest, so when none qualify nothing is written even if the
     * definition uses grouping.
     */
    private void appendGroupBySQL(StringBuffer result) {
        if (!dsInfo.isUsingGroupBy())
            return;

        int size = columnsToRead.size();
        for (int i = 0, count = 0; i < size; i++) {
            String id = (String) columnsToRead.get(i);
            DatabaseSubfileColumnInfo column = dsInfo.getColumn(id);
            if (column != null && column.isInGroupBy()) {
                count++;
                if (count == 1) {
                    result.append(" group by ");
                } else {
                    result.append(',');
                }
                appendColumnSQL(result, id);
            }
        }
    }

    private void appendHavingSQL(StringBuffer result) {
        Expression havingExpression = databaseSubfile.getHavingExpression();
        if (havingExpression != null) {
            result.append(" having ");
            appendExpressionSQL(result, havingExpression);
        }
    }

    /**
     * A union sorts by select-list positions, because the final order by applies to all branches,
     * whose columns carry different aliases. A single query uses positions only for expression
     * columns. With read columns [Id, Name, Total] and a descending sort on Total, the clause is
     * order by 3 desc.
     */
    private void appendSortSQL(StringBuffer result, boolean forUnion) {
        Sort sort = getSort();
        if (sort == null) {
            return;
        }

        int count = sort.getColumnCount();
        if (count == 0) {
            return;
        }

        result.append(" order by ");

        for (int i = 0; i < count; i++) {
            String columnId = sort.getColumnId(i);
            if (!forUnion) {
                if (expressionColumns == null || !expressionColumns.contains(columnId)) {
                    appendColumnSQL(result, columnId);
                } else {
                    result.append(Integer.toString(columnsToRead.indexOf(columnId) + 1));
                }
            } else {
                result.append(Integer.toString(columnsToRead.indexOf(columnId) + 1));
            }
            // false == DESC order
            if (!sort.getColumnDirection(i)) {
                result.append(" desc");
            }
            if (i < count - 1) {
                result.append(',');
            }
        }
    }

    /**
     * Rebuilds a join expression token by token, delimiters included, so the original operators
     * and spacing are kept. Numbers and delimiters are copied, subfile column ids become
     * alias.column, :name and $...$ tokens become parameter values. Group.field becomes <group
     * alias>.FIELD, using the group name itself when it has no alias.
     */
    private void appendXmlExpr(StringBuffer result, String groupId, String alias, String table, String colName) {
        StringTokenizer xmlToken = getExpressionTokenizer(colName, true);
        while (xmlToken.hasMoreTokens()) {
            String token = xmlToken.nextToken();
            if (!Character.isDigit(token.charAt(0))) {
                if (getSubfileInfo().containsColumn(token)) {
                    appendColumnSQL(result, token);
                } else if (token.startsWith(":")) {
                    appendParam(result, token);
                } else if (token.startsWith("$")) {
                    appendParamWithConditions(result, token);
                } else if (token.indexOf('.') != -1) {
                    String grName = token.substring(0, token.indexOf('.'));
                    String fieldName = token.substring(token.indexOf('.') + 1, token.length());
                    String alias2;
                    if (MAIN_GROUP.equals(grName)) {
                        alias2 = SQLTableAliases.INSTANCE.getMain();
                    } else {
                        alias2 = (String) groupToAliases.get(grName);
                    }
                    if (alias2 != null) {
                        grName = alias2;
                    }
                    appendTableAndColumn(result, grName, fieldName.toUpperCase());
                } else {
                    token.toUpperCase();
                    result.append(token);
                }
            } else {
                result.append(token);
            }
        }
    }

    /**
     * The first alias given to a column is kept; a column without a group goes to the main table,
     * others get their group's alias, which may create that group's join.
     */
    private void createColumnAlias(ColumnInfo column) {
        if (columnsToAliases.containsKey(column.getId())) return;
        String alias;
        String groupId = column.getGroupId();
        if (groupId == null) {
            alias = SQLTableAliases.INSTANCE.getMain();
        } else {
            alias = createGroupAlias(groupId);
        }
        columnsToAliases.put(column.getId(), alias);
    }

    /**
     * Unknown column ids are ignored, so references to columns outside the subfile create no
     * alias.
     */
    private void createColumnAlias(String columnId) {
        ColumnInfo column = getSubfileInfo().getColumn(columnId);
        if (column != null) {
            createColumnAlias(column);
        }
    }

    /**
     * Returns the group's alias, creating it on first use. The parent group and the groups of the
     * referenced columns get their aliases first, so they appear earlier in aliases and their
     * joins are written before this one. New aliases are numbered by the count of groups already
     * registered; only groups with their own table are added to the FROM list, though every group
     * gets an alias.
     */
    String createGroupAlias(String groupId) {
        if (MAIN_GROUP.equals(groupId)) {
            return SQLTableAliases.INSTANCE.getMain();
        }
        String alias = (String) groupToAliases.get(groupId);
        if (alias == null) {
            ColumnGroup group = getSubfileInfo().getColumnGroup(groupId);
            String parentId = group.getParentId();

            if (parentId != null && !groupToAliases.containsKey(parentId)) {
                createGroupAlias(parentId);
            }

            if (group.hasMultipleReferences()) {
                for (int i = 0, size = group.getReferencesCount(); i < size; i++) {
                    String refId = group.getReferenceId(i);
                    createColumnAlias(refId);
                }
            } else {
                String columnId = group.getReferenceId();
                createColumnAlias(columnId);
            }

            alias = SQLTableAliases.INSTANCE.get(aliasesToGroups.size() + 1);
            groupToAliases.put(groupId, alias);
            aliasesToGroups.put(alias, groupId);

            // Nechceme vsetko pridat do FROM
            String table = dsInfo.getTable(groupId);
            if (table != null) {
                aliases.add(alias);
                aliasesToTables.put(alias, parseTable(table));

            }
        }
        return alias;
    }

    /**
     * Collects the columns and groups that the subfile filter uses directly, so they get aliases
     * and joins even when not selected.
     */
    private void fillFilterColumnsAndGroups(Set result, Set groupId) {
        Expression filter = databaseSubfile.getFilterExpression();
        fillFilterColumnsAndGroups(filter, result, groupId);
    }

    /**
     * Walks the filter tree: references add their column, operators and functions recurse into
     * each argument, and explicit SQL text is split on operators and spaces, with every token that
     * does not start with a digit checked. Other expression kinds add nothing.
     */
    private void fillFilterColumnsAndGroups(Expression expression, Set colsResult, Set groupsResult) {
        if (expression instanceof Reference) {
            Reference ref = (Reference) expression;
            String refid = ref.getId();
            fillFilterColumn(colsResult, groupsResult, refid);
        } else if (expression instanceof OpExpression) {
            OpExpression opExpression = (OpExpression) expression;
            for (int i = 0, max = opExpression.getArgumentCount(); i < max; i++) {
                Expression exp = opExpression.getArgument(i);
                fillFilterColumnsAndGroups(exp, colsResult, groupsResult);
            }
        } else if (expression instanceof ExplExpression) {
            ExplExpression explExpr = (ExplExpression) expression;
            StringTokenizer token = new StringTokenizer(explExpr.getExprString(), "+-*/,()=<> ", true);
            while (token.hasMoreTokens()) {
                String columnName = token.nextToken();
                if (!Character.isDigit(columnName.charAt(0))) {
                    fillFilterColumn(colsResult, groupsResult, columnName);
                }
            }
        } else if (expression instanceof Function) {
            Function function = (Function) expression;
            for (int i = 0, max = function.getArgumentCount(); i < max; i++) {
                Expression exp = function.getArgument(i);
                fillFilterColumnsAndGroups(exp, colsResult, groupsResult);

            }
        }
    }

    /**
     * Subfile column ids go to the column set; otherwise text like $Orders.Total adds the group
     * name between $ and the first dot (Orders here); a token with neither adds nothing.
     */
    private void fillFilterColumn(Set colResult, Set groupResult, String columnName) {
        if (getSubfileInfo().containsColumn(columnName)) {
            colResult.add(columnName);
        } else {
            int idx = columnName.indexOf('$');
            int idx2 = columnName.indexOf('.');
            if (idx != -1) {
                groupResult.add(columnName.substring(idx + 1, idx2));
            }
        }
    }

    /**
     * Average of one column over the filtered rows, built by the aggregate query builder.
     */
    public String getAvgForColumnSql(String columnId) {
        return getQuerySql(columnId, "avg").toString();
    }

    /**
     * Ids of columns flagged for filtering, in definition order; when none are flagged the shared
     * empty list is returned, which must not be modified.
     */
    private List getColumnsForFilter() {
        List result = null;
        for (int i = 0, size = getSubfileInfo().getColumnCount(); i < size; i++) {
            ColumnInfo colInfo = getSubfileInfo().getColumn(i);
            if (colInfo.isForFilter()) {
                if (result == null)
                    result = new ArrayList();
                result.add(colInfo.getId());
            }
        }
        return result == null ? Collections.EMPTY_LIST : result;
    }

    /**
     * Maps the group's reference type to an SQL join keyword: 0 and 1 left, 2 and 4 inner, 5 full
     * outer, 6 right; every other value throws.
     */
    private String getJoinType(int joinType) {
        String joinType2 = "left";
        if (joinType == 0 || joinType == 1) {
            joinType2 = "left";
        } else if (joinType == 2 || joinType == 4) {
            joinType2 = "inner";
        } else if (joinType == 5) {
            joinType2 = "full outer";
        } else if (joinType == 6) {
            joinType2 = "right";
        } else
            throw new RuntimeException("Unknown table join type: " + joinType);
        return joinType2;
    }

    public String getMaxForColumnSql(String columnId) {

        return getQuerySql(columnId, "max").toString();
    }

    public String getMinForColumnSql(String columnId) {
        return getQuerySql(columnId, "min").toString();
    }

    /**
     * The first character of the token (the colon) is dropped to get the parameter name, and the
     * value is written as an SQL literal.
     */
    private void appendParam(StringBuffer result, String exprString) {
        String paramName = exprString.substring(1, exprString.length());
        Object param = databaseSubfile.getParameter(paramName);
        result.append(getParamString(param));
    }

    /**
     * Renders a parameter value as an SQL literal: null becomes NULL, dates use the date
     * formatter, arrays become a parenthesized comma list with each element rendered the same way,
     * and other values use toString. Quoting depends on the class of the whole value; when quoted,
     * inner single quotes are doubled, so O'Neil becomes 'O''Neil'.
     */
    String getParamString(Object param) {
        if (param == null) {
            return "NULL";
        }
        String className = param.getClass().getName();
        boolean quoted = expressionGenerator.isClassQuoted(className);
        Object result = null;
        if (param instanceof Date) {
            result = getValueFormatter().formatDate((Date) param);
        } else if (param instanceof Object[]) {
            StringBuffer tmp = new StringBuffer();
            Object[] param2 = (Object[]) param;
            tmp.append('(');
            for (int i = 0; i < param2.length; i++) {
                tmp.append(getParamString(param2[i]));
                if (i < param2.length - 1) {
                    tmp.append(',');
                }
            }
            tmp.append(')');
            result = tmp;
        } else {
            result = param;
        }

        String resultString = result.toString();

        if (quoted) {
            // Single quotes inside the literal are doubled
            resultString = "'" + resultString.replace("'", "''") + "'";
        }

        return resultString;
    }

    /**
     * Builds the full data query. Columns and aliases are prepared first, since every append step
     * reads them. A union writes each branch after union all with that branch's columns, filter,
     * grouping and having, leaves the search filter out of those branches, and ends with one
     * positional order by. The top definition is then restored. The alias maps are dropped at the
     * end, while the read columns stay available through getReadColumns.
     */
    public StringBuffer getQuerySql() {
        DatabaseSubfileInfo topDsInfo = databaseSubfile.getDatabaseSubfileInfo();
        boolean union = topDsInfo.getUnion() != null;

        // The subfile's filters are refreshed before the first branch because the branch
        // definitions change what they resolve to.
        if (union) {
            databaseSubfile.invalidateFilters();
        }

        resetStatus();
        handleRequestedColumns();
        handleSortColumns();
        handleAliases();

        // The capacity is only an initial size estimate; the buffer grows as needed.
        StringBuffer result = new StringBuffer(getSubfileSettings().getVisibleColumnsCount() * 32);

        appendSelectSQL(result, dsInfo);
        appendColumnsSQL(result);
        appendFromSQL(result);
        appendFilterSQL(result);
        appendSearchFilterSQL(result);
        appendGroupBySQL(result);
        appendHavingSQL(result);

        DatabaseSubfileInfo union2 = topDsInfo.getUnion();

        if (union2 != null) {
            while (union2 != null) {
                // Both this object and the subfile must point at the branch so column lookups and
                // filters match it.
                dsInfo = union2;
                databaseSubfile.setDatabaseSubfileInfo(union2);
                databaseSubfile.invalidateFilters();

                resetStatus();
                handleRequestedColumns();
                handleSortColumns();
                handleAliases();

                result.append(" union all ");
                appendSelectSQL(result, dsInfo);
                appendColumnsSQL(result);
                appendFromSQL(result);
                appendFilterSQL(result);
                appendGroupBySQL(result);
                appendHavingSQL(result);

                union2 = union2.getUnion();
            }
            // Sort has to appear at the end of query if it contains unions
            appendSortSQL(result, true);
            databaseSubfile.setDatabaseSubfileInfo(topDsInfo);
            dsInfo = topDsInfo;
        } else {
            appendSortSQL(result, false);
        }
        disposeUnusedData();
        return result;
    }

    @Override
    public String createSelectSQL(Expression filter, SubfileDataInfo subfileDataInfo, SubfileInfo si) {
        return super.createSelectSQL(filter, subfileDataInfo, si);
    }

    /**
     * Builds an aggregate over one column in one of three forms. Plain: select f(col) from ...
     * where .... Grouped: select f(TAB_ALIAS.COL_ALIAS) from (select col COL_ALIAS from ... group
     * by ... having ...) TAB_ALIAS, so the function applies to the grouped rows. Union: select
     * f(COL_ALIAS) from (branch union all branch ...) as TAB_ALIAS. The search filter and the sort
     * are never included.
     */
    private StringBuffer getQuerySql(String columnId, String function) {
        DatabaseSubfileInfo topDsInfo = databaseSubfile.getDatabaseSubfileInfo();
        boolean union = topDsInfo.getUnion() != null;

        StringBuffer result = new StringBuffer(getSubfileSettings().getVisibleColumnsCount() * 32);

        result.append("select ");

        if (!union) {
            // Selecting from subquery is needed when grouping
            if (topDsInfo.isUsingGroupBy()) {
                result.append(function);
                result.append('(');
                appendTableAndColumn(result, TAB_ALIAS, COL_ALIAS);
                result.append(')');
                result.append(" from (");
            }

            resetStatus();
            handleRequestedColumns();
            handleSortColumns();
            handleAliases();

            if (topDsInfo.isUsingGroupBy()) {
                result.append("select ");
                appendColumnSQL(result, columnId);
                result.append(' ');
                result.append(COL_ALIAS);
            } else {
                appendFunctionSQL(result, columnId, function);
            }
            appendFromSQL(result);
            appendFilterSQL(result);
            if (topDsInfo.isUsingGroupBy()) {
                appendGroupBySQL(result);
                appendHavingSQL(result);
                result.append(") ");
                result.append(TAB_ALIAS);
            }
        } else {
            result.append(function);
            result.append("(");
            result.append(COL_ALIAS);
            result.append(") from (");

            // Each branch selects only the requested column under the common alias, so the outer
            // function sees one column across all branches.
            DatabaseSubfileInfo subDsInfo = topDsInfo;
            while (subDsInfo != null) {
                dsInfo = subDsInfo;
                databaseSubfile.setDatabaseSubfileInfo(subDsInfo);
                databaseSubfile.invalidateFilters();

                resetStatus();
                handleRequestedColumns();
                handleSortColumns();
                handleAliases();

                appendSelectSQL(result, dsInfo);
                appendColumnSQL(result, columnId);
                result.append(" as ");
                result.append(COL_ALIAS);
                appendFromSQL(result);
                appendFilterSQL(result);

                appendGroupBySQL(result);
                appendHavingSQL(result);

                dsInfo = subDsInfo;
                databaseSubfile.setDatabaseSubfileInfo(subDsInfo);
                databaseSubfile.invalidateFilters();

                subDsInfo = subDsInfo.getUnion();

                if (subDsInfo != null) {
                    result.append(" union all ");
                }
            }
            // After the last branch the top definition is put back in this object and the subfile,
            // and the subfile's filters are refreshed for it.
            result.append(") as ").append(TAB_ALIAS);
            dsInfo = topDsInfo;
            databaseSubfile.setDatabaseSubfileInfo(topDsInfo);
            databaseSubfile.invalidateFilters();
        }
        disposeUnusedData();
        return result;
    }

    /**
     * Builds the query for one row: the normal select list and joins, with the id given later as a
     * JDBC positional parameter and no filter or sort. The alias in the condition is written as
     * the literal A, not taken from SQLTableAliases.
     */
    public StringBuffer getQuerySqlForId() {
        resetStatus();
        handleRequestedColumns();
        handleSortColumns();
        handleAliases();

        StringBuffer result = new StringBuffer(getSubfileSettings().getVisibleColumnsCount() * 32);

        appendSelectSQL(result, dsInfo);
        appendColumnsSQL(result);
        appendFromSQL(result);

        result.append(" where A.Id=?");
        disposeUnusedData();
        return result;
    }

    /**
     * Drops the alias maps and the lookup set after a query is built; the read list and expression
     * columns are kept. Any further append call needs resetStatus and handleAliases first.
     */
    private void disposeUnusedData() {
        columnsToAliases = null;
        groupToAliases = null;
        aliasesToGroups = null;
        aliasesToTables = null;
        aliases = null;
        columnsToReadS = null;
    }

    /**
     * The list belongs to this generator and is replaced on the next query build.
     */
    public List getReadColumns() {
        return columnsToRead;
    }

    /**
     * Counts Id values when the subfile has an Id column, otherwise counts rows with count(*).
     */
    public String getRowCountSql() {
        String colName = "*";
        if (getSubfileInfo().containsColumn("Id")) {
            colName = "Id";
        }
        return getQuerySql(colName, "count").toString();
    }

    private Sort getSort() {
        Sort sort = getSubfileSettings().getSort();
        if (sort != null) {
            return sort;
        }
        return null;
    }

    public String getSumForColumnSql(String columnId) {
        return getQuerySql(columnId, "sum").toString();
    }

    /**
     * Rebuilds all alias state for the current definition. Aliases are first assigned to the read,
     * filter and sort columns, which creates the joins of their groups. Filter-only columns are
     * then dropped from the select list, keeping their joins. Finally every joined group's
     * referenced columns, and groups named in its join expression, get aliases placed before it in
     * aliases, since a join may only refer to aliases already introduced.
     */
    private void handleAliases() {
        ColumnsToAlias aliases2 = null;
        columnsToAliases = new HashMap();
        groupToAliases = new HashMap();
        aliasesToGroups = new HashMap();
        aliasesToTables = new HashMap();
        aliases = new ArrayList();

        // A separate working list, so filter and sort columns get aliases without being added to
        // the select list.
        aliases2 = new ColumnsToAlias(columnsToRead, columnsToReadS);

        Set filterCols = new HashSet();
        Set filterGroups = new HashSet();
        fillFilterColumnsAndGroups(filterCols, filterGroups);
        for (Iterator it = filterCols.iterator(); it.hasNext();) {
            aliases2.add((String) it.next());
        }

        handleSortInAlias(aliases2);

        SubfileInfo si = getSubfileInfo();

        // Alias to data columns

        List list = aliases2.list;
        for (int i = 0, size = list.size(); i < size; i++) {
            String columnId = (String) list.get(i);
            if (columnsToAliases.containsKey(columnId))
                continue;
            ColumnInfo ci = si.getColumn(columnId);
            createColumnAlias(ci);
        }

        // Filter-only columns were requested only so their aliases and joins exist; they are not
        // selected.
        List filterColumnsId = getColumnsForFilter();
        for (int i = 0, size = filterColumnsId.size(); i < size; i++) {
            String id = (String) filterColumnsId.get(i);
            columnsToRead.remove(id);
            columnsToReadS.remove(id);
        }

        // Aliases to required tables (unless already added)
        for (int i = 0; i < aliases.size(); i++) {
            String alias = (String) aliases.get(i);
            String groupId = (String) aliasesToGroups.get(alias);
            if (groupId != null) {
                ColumnGroup group = si.getColumnGroup(groupId);

                JoinInfo joins = dsInfo.getTableId(groupId);
                if (joins.getColumn() != null) {
                    if (group.hasMultipleReferences()) {
                        for (int j = 0, size = group.getReferencesCount(); j < size; j++) {
                            String refId = group.getReferenceId(j);
                            if (handleRefIdInAlias(group, refId, i)) {
                                i--;
                            }
                        }
                    } else {
                        String refId = group.getReferenceId();

                        if (handleRefIdInAlias(group, refId, i)) {
                            i--;
                        }

                    }
                } else {
                    // Joins defined by an expression have no join column, so their dependencies
                    // are the column ids and Group.field tokens found in the expression.
                    String expression = joins.getExpression();
                    if (expression != null) {
                        StringTokenizer st = getExpressionTokenizer(expression);
                        while (st.hasMoreTokens()) {
                            String token = st.nextToken();
                            if (si.containsColumn(token)) {
                                if (handleRefIdInAlias(group, token, i)) {
                                    i--;
                                }
                            } else if (token.indexOf('.') != -1) {
                                int i2 = aliases.size();
                                createGroupAlias(token.substring(0, token.indexOf('.')));
                                int i3 = aliases.size();
                                if (i3 > i2) {
                                    aliases.add(i, aliases.get(i3 - 1));
                                    aliases.remove(i3);
                                    i--;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Groups named in the filter through $Group.field text are joined last, after the ordering
        // pass, so they are appended at the end of aliases.
        Iterator it = filterGroups.iterator();
        while (it.hasNext()) {
            String groupId = (String) it.next();
            createGroupAlias(groupId);
        }
    }

    /**
     * Ensures a join reference column has an alias and, when needed, is read. A grouped reference
     * column not yet read is added to the read lists when some read element of the group sets the
     * addRefIdToGroupBy property to true, which puts it into the select list and group by. If
     * giving the column an alias created a new join, that alias is moved to idx, before the
     * dependent join, and true tells the caller to step back.
     */
    private boolean handleRefIdInAlias(ColumnGroup group, String token, int idx) {
        ColumnInfo refColInfo = getSubfileInfo().getColumn(token);
        if (refColInfo != null) {
            DatabaseSubfileColumnInfo colInfo2 = dsInfo.getColumn(token);
            if (colInfo2 != null) {

                int oldAliasesCount = aliases.size();
                if (colInfo2 != null && colInfo2.isInGroupBy() && !columnsToReadS.contains(token)) {
                    boolean addRefIdToGroupByFound = false;
                    for (int i = 0, size = group.getElementCount(); i < size && !addRefIdToGroupByFound; i++) {
                        String elementId = group.getElementId(i);
                        if (columnsToReadS.contains(elementId)) {
                            ColumnInfo elementInfo = getSubfileInfo().getColumn(elementId);
                            if (elementInfo != null
                                    && "true".equals(elementInfo.getProperty("addRefIdToGroupBy"))) {
                                addRefIdToGroupByFound = true;
                            }
                        }
                    }
                    if (addRefIdToGroupByFound) {
                        columnsToReadS.add(token);
                        columnsToRead.add(token);
                    }
                }

                createColumnAlias(refColInfo);

                int newAliasesCount = aliases.size();
                if (newAliasesCount > oldAliasesCount) {
                    aliases.add(idx, aliases.get(newAliasesCount - 1));
                    aliases.remove(newAliasesCount);
                    return true;
                }
            }
        }
        return false;
    }

    // Sort columns have to be included in Aliases class. Otherwise,
    // it is not possible to refer sorted columns in "order by" statement
    private void handleSortInAlias(ColumnsToAlias c2a) {
        // Only sort columns present in the current definition are considered.
        Sort sort = getSubfileSettings().getSort();
        if (sort != null) {
            int count = sort.getColumnCount();

            for (int i = 0; i < count; i++) {
                String columnId = sort.getColumnId(i);
                DatabaseSubfileColumnInfo column = dsInfo.getColumn(columnId);
                if (column != null) {
                    // Column with expression needs send all referenced columns
                    String expr = column.getExpression();
                    if (expr != null) {
                        StringTokenizer st = getExpressionTokenizer(expr);
                        while (st.hasMoreTokens()) {
                            String token = st.nextToken();
                            if (getSubfileInfo().containsColumn(token)) {
                                c2a.add(token);
                            }
                        }
                    } else {
                        c2a.add(columnId);
                    }
                }
            }
        }
    }

    /**
     * Adds a requested column and, first, every column its expression uses, so dependencies come
     * before it: Total defined as Price*Qty yields Price, Qty, Total in the read list. The id
     * enters the set before the recursion, so an expression that refers back to a column already
     * seen does not recurse again. Ids missing from the current definition are ignored.
     */
    private void handleRequestedColumn(String id) {
        DatabaseSubfileColumnInfo column = dsInfo.getColumn(id);

        // Column does not exist in current prototype
        if (column == null) {
            return;
        }

        // Already added
        boolean yetInToReadS = columnsToReadS.contains(id);
        if (!yetInToReadS) {
            columnsToReadS.add(id);
        }

        String expr = column.getExpression();
        if (expr != null) {
            if (expressionColumns != null && !expressionColumns.contains(id)
                    && !expressionColumns.contains(id)) {
                expressionColumns.add(id);
            }
            handleRequestedExpression(expr);
        }

        if (!yetInToReadS) {
            columnsToRead.add(id);
        }
    }

    /**
     * Requested columns are handled first, then filter-only columns. When any filter-only column
     * exists, the whole read list is re-sorted into the subfile's column order, which changes
     * select-list positions.
     */
    private void handleRequestedColumns() {
        List columnsToSend = databaseSubfile.columnsToSend;
        for (int i = 0, size = columnsToSend.size(); i < size; i++) {
            String id = (String) columnsToSend.get(i);
            handleRequestedColumn(id);
        }

        List filterColumns = handleRequestedFilterColumns();

        if (filterColumns != null && !filterColumns.isEmpty()) {
            class MyComparator implements Comparator {
                @Override
                public int compare(Object arg0, Object arg1) {
                    SubfileInfo si = getSubfileInfo();
                    return si.getColumnOrder((String) arg0) - si.getColumnOrder((String) arg1);
                }
            }
            // Columns are ordered as in the subfile definition
            Collections.sort(columnsToRead, new MyComparator());
        }

    }

    /**
     * Operators and spaces are dropped; tokens that are not columns of the current definition,
     * such as numbers or function names, are ignored by handleRequestedColumn.
     */
    private void handleRequestedExpression(String expr) {
        StringTokenizer st = getExpressionTokenizer(expr);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (!columnsToReadS.contains(token)) {
                handleRequestedColumn(token);
            }
        }
    }

    /**
     * Requests each flagged filter column together with the columns its expression uses, and
     * returns the flagged ids so the caller knows whether re-sorting is needed.
     */
    private List handleRequestedFilterColumns() {
        List filterColumns = getColumnsForFilter();
        for (int i = 0, size = filterColumns.size(); i < size; i++) {
            String id = (String) filterColumns.get(i);
            handleRequestedColumn(id);
            DatabaseSubfileColumnInfo column = dsInfo.getColumn(id);
            if (column != null) {
                String expr = column.getExpression();
                if (expr != null) {
                    handleRequestedExpression(expr);
                }
            }
        }
        return filterColumns;
    }

    /**
     * Sort columns must be read because the order by refers to them by alias.column or by
     * select-list position.
     */
    private void handleSortColumns() {
        Sort sort = getSort();
        if (sort == null) {
            return;
        }
        int max = sort.getColumnCount();
        for (int i = 0; i < max; i++) {
            String id = sort.getColumnId(i);
            handleRequestedColumn(id);
        }
    }

    /**
     * Table text starting with (, $ or TABLE( is treated as a derived or parameterized source: it
     * is split keeping delimiters, :name and $...$ tokens are replaced by parameter values, and
     * everything else is copied. For example (select * from T where X=:p) gets the value of p in
     * place of :p. A plain table name is returned unchanged.
     */
    private String parseTable(String table) {
        if (table.startsWith("(") || table.startsWith("$") || table.startsWith("TABLE(")) {
            StringBuffer result = new StringBuffer();
            StringTokenizer tokens = getExpressionTokenizer(table, true);

            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if (!Character.isDigit(token.charAt(0))) {
                    if (token.startsWith(":")) {
                        appendParam(result, token);
                    } else if (token.startsWith("$")) {
                        appendParamWithConditions(result, token);
                    } else {
                        result.append(token);
                    }
                } else {
                    result.append(token);
                }
            }
            return result.toString();
        } else {
            return table;
        }
    }

    /**
     * Must run before columns are collected; it reloads the current definition from the subfile
     * and starts empty read lists.
     */
    private void resetStatus() {
        dsInfo = databaseSubfile.getDatabaseSubfileInfo();
        columnsToRead = new ArrayList();
        columnsToReadS = new HashSet();
        expressionColumns = new ArrayList();
    }

    @Override
    public SQLValueFormatter getValueFormatter() {
        return formatter;
    }

    private SubfileSettings getSubfileSettings() {
        return databaseSubfile.getSubfileSettings();
    }

    AbstractEntityController getSubfile() {
        return databaseSubfile;
    }

    /**
     * Writes a parameter used in $...$ text. A missing value writes nothing, not even its
     * conditions. An expression value is written as SQL between the optional left and right
     * conditions, a date is written as a literal, and any other value is written with toString,
     * without quoting.
     */
    private void appendParam(StringBuffer result, String paramName, String left, String right) {
        Object object = databaseSubfile.getParameter(paramName);
        if (object != null) {
            if (object instanceof Expression) {
                appendCondition(result, left);

                Expression expression = (Expression) object;
                appendExpressionSQL(result, expression);

                appendCondition(result, right);
            } else if (object instanceof Date) {
                String stringObj = getParamString(object);
                result.append(stringObj);
            } else {
                result.append(object);
            }
        }
    }

    /**
     * The condition is padded with spaces so it cannot run into the neighbouring text.
     */
    private void appendCondition(StringBuffer result, String condition) {
        if (condition != null) {
            result.append(' ');
            result.append(condition);
            result.append(' ');
        }
    }

    private void appendTableAndColumn(StringBuffer buffer, String table, String column) {
        buffer.append(table);
        buffer.append('.');
        buffer.append(column);
    }

    /**
     * With returnDel true the operators, commas, parentheses and spaces come back as tokens, so
     * callers can copy them and rebuild the text.
     */
    private StringTokenizer getExpressionTokenizer(String expr, boolean returnDel) {
        return new StringTokenizer(expr, "+-*/,()=>< ", returnDel);
    }

    private StringTokenizer getExpressionTokenizer(String expr) {
        return getExpressionTokenizer(expr, false);
    }

    @Override
    public String formatDate(Date date) {
        return getValueFormatter().formatDate(date);
    }

    @Override
    public String formatTime(Date date) {
        return getValueFormatter().formatTime(date);
    }

    @Override
    public String formatTimestamp(Date date) {
        return getValueFormatter().formatTimestamp(date);
    }

    /**
     * All column and group lookups go through the subfile's current info, which union handling may
     * have swapped.
     */
    @Override
    public SubfileInfo getSubfileInfo() {
        return databaseSubfile.getSubfileInfo();
    }

    /**
     * Double quotes are put to table and column names
     */
    private void appendDoubleQuoted(String name, StringBuffer result) {
        if (name != null && !name.startsWith("\"")) {
            result.append("\"");
            result.append(name);
            result.append("\"");
        } else {
            result.append(name);
        }
    }

    /**
     * Deletes by the _id column, with the key written as a literal by the same rules as other
     * parameters.
     */
    @Override
    public String createDeleteSQL(SubfileInfo si, Object key)  {
        StringBuffer result = new StringBuffer();
        result.append("delete from ").append(si.getTableName());

        result.append(" where _id=").append(getParamString(key));
        return result.toString();
    }

    /**
     * Ordered, duplicate-free list of column ids for alias assignment; the constructor copies its
     * inputs, so adding here never changes the read lists.
     */
    static class ColumnsToAlias {

        private List<String> list;
        private Set<String>  set;

        ColumnsToAlias(List<String> list, Set<String> set) {
            this.list = new ArrayList<String>(list);
            this.set = new HashSet<String>(set);
        }

        void add(String str) {
            if (!set.contains(str)) {
                list.add(str);
                set.add(str);
            }
        }
    }
}
