/*
 * Answers existence checks and single-column lookups against the local CRM tables through the
 * shared DBAccess from Singleton. Each method builds its SQL as a string: text values go through
 * escapeSql, dates through DateTimeUtil.getCalendarToSQLString and row ids through sqlValue, and
 * the returned Cursor decides the result. The exists methods return true when at least one row
 * matches an ICI and a date column, and the FromRow methods read the first column of the first
 * matching CRM_DNES row.
 */
package sk.galsato.esocrm.util;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Calendar;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.db.Singleton;

public class DneskonUtil {

	// Doubles single quotes so the value stays inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Numbers are written as they are, any other value as an SQL string literal
	private static String sqlValue(Serializable value) {
		if (value == null || value instanceof Number) {
			return String.valueOf(value);
		}
		return "'" + escapeSql(value.toString()) + "'";
	}

	public static Boolean formExists(String ici, Calendar aDate) {
		DBAccess ba = Singleton.getDBAccess();
		String selectString = "SELECT _ID FROM CRM_FOR WHERE ICI='" + escapeSql(ici) + "' AND DTSTRET='" + DateTimeUtil.getCalendarToSQLString(aDate) + "'";
		Cursor putRow = ba.executeQuery(selectString);
		if (putRow.getCount() > 0) {
			putRow.close();
			return true;
		}
		return false;
	}

	public static Boolean objExists(String ici, Calendar aDate) {
		DBAccess ba = Singleton.getDBAccess();
		String selectString = "SELECT _ID FROM CRM_OBJ WHERE ICI='" + escapeSql(ici) + "' AND DTVYS='" + DateTimeUtil.getCalendarToSQLString(aDate) + "'";
		Cursor putRow = ba.executeQuery(selectString);
		if (putRow.getCount() > 0) {
			putRow.close();
			return true;
		}
		return false;
	}

	public static Boolean monExists(String ici, Calendar aDate) {
		DBAccess ba = Singleton.getDBAccess();
		// moveToFirst is false when no CRM_KPO row has this ICI, so monExists then returns false
		// without querying prices; only the first row's CRMONKOD is read.
		Cursor putanpokladna = ba.executeQuery("SELECT CRMONKOD FROM CRM_KPO WHERE ICI='" + escapeSql(ici) + "'");
		// if CRMONKOD is set, test if some record already exists, if yes, data already exists for this day
		if (putanpokladna.moveToFirst() && putanpokladna.getString(0) != null) {
			String selectString = "SELECT _ID FROM CRM_MON_CENY WHERE ICI='" + escapeSql(ici) + "' AND DTSTRET='" + DateTimeUtil.getCalendarToSQLString(aDate) + "'";
			Cursor putRow = ba.executeQuery(selectString);
			if (putRow.getCount() > 0) {
				putanpokladna.close();
				return true;
			}
		}
		return false;
	}

	public static Boolean anketaExists(String ici, Calendar aDate) {
		DBAccess ba = Singleton.getDBAccess();
		String selectString = "SELECT _ID FROM CRM_ANSWERS WHERE ICI='" + escapeSql(ici) + "' AND DTSTRET='" + DateTimeUtil.getCalendarToSQLString(aDate) + "'";
		Cursor putRow = ba.executeQuery(selectString);
		if (putRow.getCount() > 0) {
			putRow.close();
			return true;
		}
		return false;
	}

	public static String getIciFromRow(Serializable id) {
		DBAccess ba = Singleton.getDBAccess();
		// With id 5 the clause is _ID = 5 and with "a'b" it is _ID = 'a''b'; a null id gives _ID =
		// null, which matches no row, so null is returned.
		String selectString = "SELECT ICI FROM CRM_DNES WHERE _ID = " + sqlValue(id);
		Cursor putRow = ba.executeQuery(selectString);
		if (putRow.getCount() > 0) {
			putRow.moveToFirst();
			return putRow.getString(0);
		} else {
			return null;
		}
	}

	public static String getDatumFromRow(Serializable id) {
		DBAccess ba = Singleton.getDBAccess();
		// Returns DATUM as stored text, or null when no row has this id.
		String selectString = "SELECT DATUM FROM CRM_DNES WHERE _ID = " + sqlValue(id);
		Cursor putRow = ba.executeQuery(selectString);
		if (putRow.getCount() > 0) {
			putRow.moveToFirst();
			return putRow.getString(0);
		} else {
			return null;
		}
	}

}
