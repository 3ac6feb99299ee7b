package sk.galsato.esocrm.db;

/**
 * The database side of one subfile column: its table column (upper case) or its SQL expression,
 * and whether it is in the group by clause. The column is null when only an expression is given.
 */
public class DatabaseSubfileColumnInfo {

	private String column;
	private String expression;
	/**
	 * False until setIsInGroupBy is called.
	 */
	private boolean inGroupBy;

	/**
	 * Either argument may be null: the column is null when only an expression is given.
	 */
	public DatabaseSubfileColumnInfo(String column, String expression) {
		this.column = column;
		this.expression = expression;
	}

	public String getColumn() {
		return column;
	}

	public String getExpression() {
		return expression;
	}

	public boolean isInGroupBy() {
		return inGroupBy;
	}

	public void setIsInGroupBy(boolean inGroupBy) {
		this.inGroupBy = inGroupBy;
	}
}
