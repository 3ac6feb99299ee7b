/*
 * Immutable join descriptor holding either an upper-cased column name or a raw SQL expression.
 */
package sk.galsato.esocrm.db;

public class JoinInfo {

	private static final JoinInfo DEFAULT = new JoinInfo("_id", null); 
	
	private String column;
	private String expression;

	/**
	 * With both arguments null, the shared default on _id is returned. A non-null column is
	 * upper-cased, so cust_id becomes CUST_ID.
	 */
	public static JoinInfo getInstance(String column, String expression) {
		if (column==null) {
			if (expression==null) {
				return DEFAULT;
			} 
		} else {
			column = column.toUpperCase();
		}
		return new JoinInfo(column, expression);
	}

	private JoinInfo(String column, String expression) {
		this.column = column;
		this.expression = expression;
	}

	String getColumn() {
		return column;
	}

	String getExpression() {
		return expression;
	}
	
	/**
	 * The column takes precedence when both are set.
	 */
	String getJoinString() {
		return column==null? expression : column;
	}
	
}
