/*
 * Mutable description of how a subfile maps onto the database. It holds column infos by id, table
 * names and join infos by alias id, free-form properties and the main table or custom SQL. It also
 * holds the distinct and group-by flags, a second description used for a union, and join filter
 * SQL per column. Lookups return null for unknown ids. clone is shallow, so a copy shares every
 * map and the union object with the original.
 */
package sk.galsato.esocrm.db;

import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.subfile.SubfileInfo;

public class DatabaseSubfileInfo implements Cloneable {

	private Map columns;
	private Map tables;
	private Map tablesIds;
	private Map properties;
	private boolean usingGroupBy;
	private String id;
	private String sql;
	private String table;
	private boolean distinct;
	private DatabaseSubfileInfo union;
	private Map joinFilterColumns;
	
	/**
	 * columns, tables and tablesIds are created here, so their setters work at once; properties
	 * and joinFilterColumns are created on first use.
	 */
	public DatabaseSubfileInfo(SubfileInfo subfileInfo) {
		columns = new HashMap();
		tables = new HashMap();
		tablesIds = new HashMap();
	}

	/**
	 * Cloneable is implemented, so the exception cannot occur and is turned into InternalError.
	 */
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException cnse) {
			throw new InternalError();
		}
	}

	public DatabaseSubfileColumnInfo getColumn(String id) { 
		return (DatabaseSubfileColumnInfo)columns.get(id);		
	}

	public String getId() {
		return id;
	}

	public String getProperty(String id) {
		return (properties==null)?null:((String)properties.get(id));
	}

	public String getSQL() {
		return sql;
	}
	
	public String getTable() {
		return table;
	}

	public String getTable(String id) {
		return (tables==null)?null:(String)tables.get(id);
	}

	public JoinInfo getTableId(String id) {
		return (tablesIds==null)?null:(JoinInfo)tablesIds.get(id);
	}

	public DatabaseSubfileInfo getUnion() {
		return union;
	}
	
	public boolean isDistinct() {
		return this.distinct;
	}
	public boolean isUsingGroupBy() {
		return this.usingGroupBy;
	}
	
	public boolean isUsingUnion() {
		return union!=null;
	}

	public void setColumn(String id, DatabaseSubfileColumnInfo dbscinfo) { 
		columns.put(id, dbscinfo);
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Merges into the existing properties instead of replacing them; a repeated key takes the new
	 * value.
	 */
	public void setProperties(Map properties) {
		if (this.properties==null) this.properties = new HashMap();
		this.properties.putAll(properties);
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setTable(String id, String table) {
		tables.put(id,table);
	}
	
	public void setTableId(String id, JoinInfo tableId) {
		tablesIds.put(id,tableId);
	}
	
	public void setUnion(DatabaseSubfileInfo union) {
		this.union = union;
	}
	
	public void setUsingGroupBy(boolean usingGroupBy) {
		this.usingGroupBy = usingGroupBy;
	}

	public void setJoinFilterColumn(String column, String sql) {
		if (joinFilterColumns == null)
			joinFilterColumns = new HashMap();

		joinFilterColumns.put(column, sql);
	}

	/**
	 * Null when no join filter was set for the column.
	 */
	String getJoinFilterColumn(String column) {
		return (joinFilterColumns == null) ? null : (String)joinFilterColumns.get(column);
	}


}
