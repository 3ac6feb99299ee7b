/*
 * Data layer between the detail and list screens and DBAccess. Detail rows are inserted, updated,
 * deleted and loaded with SQL built by the screen's generator. Lists are read through one shared
 * cursor: openCursor replaces it, and the selectEntities variants then consume it in batches or
 * pages. Each record becomes a Row, with date-class columns parsed from yyyy-MM-dd text.
 */
package sk.galsato.esocrm.db;

import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.DetailBase;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.subfile.ColumnInfo;
import sk.galsato.esocrm.subfile.Paginator;
import sk.galsato.esocrm.subfile.Row;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.subfile.SubfileData;
import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.util.ClassUtil;

public class DBDataStorage {

	private DBAccess dbAccess;
	/**
	 * Shared by openCursor, the selectEntities variants and getActualCursorSize; opening a new
	 * cursor closes the previous one.
	 */
	private Cursor actualCursor;
	
	public  DBDataStorage(Context context) {
		dbAccess = new DBAccess(context);
	}
	
	public Cursor executeQuery(String sql) {
		return dbAccess.executeQuery(sql);		
	}
	
	public void executeUpdate(String sql) {
		dbAccess.executeUpdate(sql);		
	}

	/**
	 * A null id means a new record, so insert SQL is built and the new rowid is written back into
	 * dt. With the id set, a later store takes the update branch.
	 */
	public void storeRow(DetailBase detailBase, DataTransfer dt) {
		String sql;
		if (dt.getId()==null) {
			sql = detailBase.getSqlGenerator().createInsertSQL(detailBase.getSubfileInfo(), 
					detailBase.getSubfileDataInfo(),dt);
		} else {
			sql = detailBase.getSqlGenerator().createUpdateSQL(detailBase.getSubfileInfo(), 
					detailBase.getSubfileDataInfo(),dt);
		}
		dbAccess.executeUpdate(sql);
		if (dt.getId()==null) {
			// last_insert_rowid belongs to the connection, so it is read on the same DBAccess
			// right after the insert. The from clause yields one row per table row, all with the
			// same value, and only the first is read.
			Cursor c = dbAccess.executeQuery("select last_insert_rowid() from "+detailBase.getSubfileInfo().getTableName());
			try {
                c.moveToFirst();
				if (!c.isAfterLast()) {
					dt.setId(c.getString(0));
				}
			} finally {
				c.close();
			}
		}
	}

	/**
	 * Nothing happens for a record that has no id yet.
	 */
	public void deleteRow(DetailBase detailBase, DataTransfer dt) {
		String sql;
		if (dt.getId()!=null) {
			sql = detailBase.getSqlGenerator().createDeleteSQL(detailBase.getSubfileInfo(), dt.getId());
			dbAccess.executeUpdate(sql);
		}
	}

	
	/**
	 * Selects by the detail's filter expression and returns the first matching record, or null for
	 * an empty result; the cursor is closed either way.
	 */
	public Row loadRow(DetailBase detailBase, Object key) {
		Row row;
		String sql = detailBase.getSqlGenerator().createSelectSQL(detailBase.getFilterExpression(), detailBase.getSubfileDataInfo(), detailBase.getSubfileInfo());
		Cursor c = dbAccess.executeQuery(sql);
		try {
			c.moveToFirst();
			if (!c.isAfterLast())
				row = createRow(c,detailBase.getSubfileDataInfo(),detailBase.getSubfileInfo());
			else 
				row = null;
		} finally {
			c.close();
		}

		return row;
	}

	/**
	 * Selects by key with the subfile's generator; the same first-row-or-null rule applies.
	 */
	public Row loadRow(Subfile subfile, SubfileDataInfo subfileDataInfo, Object key) {
		Row row;
		String sql = subfile.getSQLGenerator().createSelectSQL(subfileDataInfo, subfile.getSubfileInfo(), key);
		Cursor c = dbAccess.executeQuery(sql);
		try {
			c.moveToFirst();
			if (!c.isAfterLast())
				row = createRow(c,subfileDataInfo,subfile.getSubfileInfo());
			else 
				row = null;
		} finally {
			c.close();
		}

		return row;
	}

	public void close() {
		dbAccess.close();
		this.closeCursor();
	}
	
	private void closeCursor() {
		if (actualCursor!=null)
			actualCursor.close();		
	}
	
	/**
	 * Returns the new cursor on its first record; when the query throws, the trace is printed and
	 * null is returned.
	 */
	public Cursor openCursor(String sql) {
		closeCursor();
		try {
			actualCursor = dbAccess.executeQuery(sql);
			actualCursor.moveToFirst();
			return actualCursor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * Reads at most maxRows records from the cursor's current position into a new SubfileData and
	 * leaves the cursor after the last one. Repeated calls therefore return successive batches: 25
	 * records with maxRows 10 give 10, 10, 5, then none. Returns null when no cursor was opened.
	 */
	public SubfileData selectEntities(SubfileDataInfo dataInfo, SubfileInfo subfileInfo, int maxRows) {
		
		if (actualCursor==null) return null;

		int row = 0;
		SubfileData subfileData = new SubfileData();

		while (!actualCursor.isAfterLast() && (row<maxRows)) {
			subfileData.addRow(createRow(actualCursor,dataInfo,subfileInfo));
			actualCursor.moveToNext();
			row++;
		}
		
		subfileData.setDataInfo(dataInfo);

		return subfileData;		
	}

	/**
	 * Same batch read, but it appends to the given subfileData, so batches accumulate in one
	 * object.
	 */
	public SubfileData selectEntities(SubfileDataInfo dataInfo, SubfileInfo subfileInfo, int maxRows, SubfileData subfileData) {
		
		if (actualCursor==null) return null;

		int row = 0;

		while (!actualCursor.isAfterLast() && (row<maxRows)) {
			subfileData.addRow(createRow(actualCursor,dataInfo,subfileInfo));
			actualCursor.moveToNext();
			row++;
		}
	
		subfileData.setDataInfo(dataInfo);

		return subfileData;		
	}

	/**
	 * Stores the total count on the paginator, then reads up to getRowsPerPage records starting
	 * from the paginator offset.
	 */
	public SubfileData selectEntities(SubfileDataInfo dataInfo, SubfileInfo subfileInfo, Paginator paginator) {
		
		if (actualCursor==null) return null;

		int row = 0;
		SubfileData subfileData = new SubfileData();

		paginator.setRowsCount(actualCursor.getCount());
		
		// Cursor.move is relative. Right after openCursor the cursor is on record 0, so an offset
		// of 20 starts the page at record 20.
		actualCursor.move(paginator.getCursor());
		
		while (!actualCursor.isAfterLast() && (row<Paginator.getRowsPerPage())) {
			if(!actualCursor.isClosed()){
				subfileData.addRow(createRow(actualCursor,dataInfo,subfileInfo));
				actualCursor.moveToNext();	
			}else{		
				break;
			}
			row++;
			
		}
		
		subfileData.setDataInfo(dataInfo);

		return subfileData;		
	}

	/**
	 * One slot per data-info column. Cursor column i fills slot i, so the query's select list must
	 * follow the data info's column order. Returns null when any argument is null or column 0
	 * cannot be read.
	 */
	private Row createRow(Cursor cursor, SubfileDataInfo subfileDataInfo, SubfileInfo subfileInfo) {
		if ((cursor==null) || (subfileDataInfo==null) || (subfileInfo==null)) return null;
		int count = subfileDataInfo.getColumnCount();
		Row row = new Row(count);

		try {
			// Probe read that checks the cursor is usable; the loop below writes slot 0 again.
			row.setValue(0, cursor.getString(0));
		} catch (Exception e) {
			Log.info(this, "Zly cursor!!!");
			return null;
		}
		
		for (int i = 0; i<count; i++) {
			Object cvalue = null;
			String column = subfileDataInfo.getColumnId(i);
			
			ColumnInfo ci;
			try {
				// A failed read leaves the slot null.
				cvalue = cursor.getString(i);
			} catch (Exception e) {
			}
			
			if (((ci = subfileInfo.getColumn(column)) != null) && (cvalue != null)) {
				String className = ci.getClassName();
				// For a column whose declared class is a Date subclass, the text is parsed as
				// yyyy-MM-dd. Empty text stays an empty string. Text that fails to parse is logged
				// and kept as the original string.
				if ((className != null) && (ClassUtil.isSubclass(Date.class,className))) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date cast = null;
					try {
						if( !"".equals((String)cvalue)) {
							cast = sdf.parse((String)cvalue);
							cvalue = cast;
						}
					} catch (ParseException e) {
						Log.info(this, "Date cast error - DT object - "+column);
					}
				}
			}
			row.setValue(i, cvalue);
		}
		
		return row;
	}

	public void deleteEntity(SQLGenerator generator,
			SubfileInfo subfileInfo, Object key) {
		String sql = generator.createDeleteSQL(subfileInfo,key);
		dbAccess.executeUpdate(sql);
	}

	/**
	 * Valid only after openCursor has set a cursor.
	 */
	public int getActualCursorSize() {
		return this.actualCursor.getCount();
	}

}
