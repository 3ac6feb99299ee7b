/*
 * Shows and saves the price monitor for one record of today's route (CRM_DNES). onInit closes the
 * detail with a message unless the visit has started, the record's ici has a CRM_KPO row and that
 * row has a monitor code. It then lists today's active CRM_MONITOR items and any prices saved for
 * this ici and meeting date under numbered keys. onSubmit with "$actionMonitor" writes those keys
 * back to CRM_MON_CENY and sets the route record's state. crmonKod, ici and dtStret are set by
 * onInit and reused on submit, so onInit must run first.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Date;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.detail.handlers.GenerateMonitorDTH;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.DneskonUtil;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.StringUtil;

/**
 * Detail monitora cien pre zaznam dnesnej trasy (CRM_DNES).
 */
@SuppressWarnings("serial")
public class Detmonitor extends Detail {

	/**
	 * Price values are keyed by these offsets plus the 1-based row index, so row 3's price sits
	 * under "1003" and its note under "2003". Keys stay distinct while there are fewer than 1000
	 * rows.
	 */
	public static final int prefCena = 1000;
	public static final int prefPoz = 2000;
	public static final int prefPbol = 3000;
	public static final int prefPmpult = 4000;
	public static final int prefPakc = 5000;
	public static final int prefCppol = 6000;

	private String crmonKod;
	private String dtStret;
	private String ici;

	@Override
	public DataTransfer onInit(String callerMethodName, DataTransfer dataTransfer) throws DBException {
		// Only ZAC (column 0) is read. A missing CRM_DNES row closes the detail without a message.
		String sql = "SELECT ZAC, KON FROM CRM_DNES WHERE _ID=" + dataTransfer.getId();
		Cursor cur = storage.executeQuery(sql);
		cur.moveToFirst();
		if (cur.getCount() > 0) {
			String zaciatokTrasy = cur.getString(0);
			// ak sa nezacala navsteva, zobrazi sa sprava a detail sa zatvori
			if (StringUtil.isNullOrBlank(zaciatokTrasy)) {
				dataTransfer.setObjValue("msg", getString(R.string.visitNotStarted));
				dataTransfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
				dataTransfer.addDTHandler(DTHandlers.CLOSE);
				return dataTransfer;
			}
		} else {
			dataTransfer.addDTHandler(DTHandlers.CLOSE);
			return dataTransfer;
		}

		// The record id must be a numeric String, because it is cast and parsed to a Long here.
		String strIci = DneskonUtil.getIciFromRow(Long.valueOf((String) dataTransfer.getId()));
		dataTransfer.setObjValue(getFieldPrefix() + "ici", strIci);

		// Reads back the value just stored under the prefixed key, so ici equals strIci.
		ici = (String) dataTransfer.getObjValue(getFieldPrefix() + "ici");
		String sqlCommand;
		Cursor cursor;

		// najdi kod monitora pre dany kpo
		if (ici != null) {
			// No CRM_KPO row and a row with a null CRMONKOD each show a different message and
			// close the detail.
			sqlCommand = "SELECT CRMONKOD FROM CRM_KPO WHERE ici='" + ici + "'";
			cursor = storage.executeQuery(sqlCommand);
			cursor.moveToFirst();

			crmonKod = null;
			if (cursor.getCount() > 0) {
				crmonKod = cursor.getString(0);
				if (crmonKod != null) {
					sqlCommand = "SELECT NAZ FROM CRM_KPO WHERE ICI='" + ici + "'";
					cursor = storage.executeQuery(sqlCommand);
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						dataTransfer.setObjValue("nazIci", cursor.getString(0));
					}
					cursor.close();
				} else {
					dataTransfer.setObjValue("msg", getString(R.string.visitNoMonForKpo));
					dataTransfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
					dataTransfer.addDTHandler(DTHandlers.CLOSE);
					return dataTransfer;
				}
			} else {
				dataTransfer.setObjValue("msg", getString(R.string.visitNoKpoForIci));
				dataTransfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
				dataTransfer.addDTHandler(DTHandlers.CLOSE);
				return dataTransfer;
			}
		} else {
			dataTransfer.addDTHandler(DTHandlers.CLOSE);
			return dataTransfer;
		}

		// "Y" only when a value is present under the "dnes_kon" key.
		dataTransfer.setObjValue("stretUkon", (dataTransfer.getObjValue(getFieldPrefix() + "kon") != null) ? "Y" : "N");

		// An item counts as active when DTOD <= today <= DTDO, compared as strings, and PCEN is
		// 'Y'. spracujMonitor repeats this filter and ORDER BY, so row i here and iDM there refer
		// to the same monitor.
		sqlCommand = "SELECT _ID, NAZ, POZ, SPEC, KOD, TYP, NAZM FROM CRM_MONITOR WHERE KODM = '" + crmonKod + "' AND PCEN = 'Y' AND DTOD<='" + DateTimeUtil.getTodayAsString()
				+ "' AND DTDO>='" + DateTimeUtil.getTodayAsString() + "' ORDER BY SPEC ASC, TYP ASC, KOD DESC";
		cursor = storage.executeQuery(sqlCommand);

		if (cursor.moveToFirst()) {

			// The monitor name is taken from the first row only.
			dataTransfer.setObjValue("nazMon", cursor.getString(6));

			int i = 0;
			// i is incremented before use, so item names and price keys start at 1 (monSpec1,
			// 1001).
			while (i < cursor.getCount()) {
				i++;
				// Vytvor pridelene prvky k dannym kodom
				DefaultEsoData ed = new DefaultEsoData();
				String spec = cursor.getString(3);
				ed.setName("monSpec" + i);
				ed.setObjValue(spec);
				dataTransfer.setItem(ed);

				ed = new DefaultEsoData();
				String typ = cursor.getString(5);
				ed.setName("monTyp" + i);
				ed.setObjValue(typ);
				dataTransfer.setItem(ed);

				ed = new DefaultEsoData();
				String kod = cursor.getString(4);
				ed.setName("monKod" + i);
				ed.setObjValue(kod);
				dataTransfer.setItem(ed);

				dataTransfer.setObjValue("naz" + i, cursor.getString(1));

				// Depends only on "datum", so every row gets the same quoted meeting date. It is
				// kept in a field for the submit queries.
				dtStret = "'" + DateTimeUtil.getCalendarToSQLString(DateTimeUtil.getCalendar((Date) dataTransfer.getObjValue("datum"))) + "'";

				sqlCommand = "SELECT CENA, POZ, PBOL, PMPULT, PAKC, CPPOL FROM CRM_MON_CENY WHERE IDMONITOR=" + cursor.getInt(0) + " AND ICI='" + ici + "' and DTSTRET = " + dtStret;
				Cursor rec = storage.executeQuery(sqlCommand);
				if (rec.moveToFirst()) {
					// Price keys are set only when a CRM_MON_CENY row exists for this monitor, ici
					// and meeting date.
					dataTransfer.setObjValue("" + (i + prefCena), rec.getString(0));
					dataTransfer.setObjValue("" + (i + prefPoz), rec.getString(1));
					dataTransfer.setObjValue("" + (i + prefPbol), rec.getString(2));
					dataTransfer.setObjValue("" + (i + prefPmpult), rec.getString(3));
					dataTransfer.setObjValue("" + (i + prefPakc), rec.getString(4));
					// "cppol" is one unindexed key, so the last row that has saved prices sets it.
					dataTransfer.setObjValue("cppol", rec.getInt(5));
				}
				rec.close();

				cursor.moveToNext();
			}
			cursor.close();
			// GENERATE_MONITOR is queued before the base class runs its own init.
			dataTransfer.addDTHandler(DTHandlers.GENERATE_MONITOR);
			return super.onInit(callerMethodName, dataTransfer);
		} else {
			dataTransfer.setObjValue("msg", getString(R.string.visitNoMon));
			dataTransfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
			dataTransfer.addDTHandler(DTHandlers.CLOSE);
			return dataTransfer;
		}
	}

	@Override
	protected DataTransfer refresh(DataTransfer dataTransfer) throws DBException {
		DataTransfer dt = super.refresh(dataTransfer);
		// The REFRESH handler is added after the base refresh has finished.
		dt.addDTHandler(DTHandlers.REFRESH);
		return dt;
	}

	@Override
	public DataTransfer onSubmit(String callerMethodName, DataTransfer dataTransfer) throws DBException {
		// Prices are written before the route state is recalculated. The detail is then closed and
		// refreshed; every other action goes to the base class.
		if ("$actionMonitor".equals(callerMethodName)) {
			spracujMonitor(dataTransfer);
			aktualizujStavDnesnejTrasy(dataTransfer);
			dataTransfer.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);
		} else {
			return super.onSubmit(callerMethodName, dataTransfer);
		}
		return dataTransfer;
	}

	private void spracujMonitor(DataTransfer dataTransfer) {
		String sqlCommand;
		Cursor cursor1;
		Cursor cursor2;
		sqlCommand = "SELECT _ID, NAZ FROM CRM_MONITOR WHERE KODM = '" + crmonKod + "' AND PCEN = 'Y' AND DTOD<='" + DateTimeUtil.getTodayAsString() + "' AND DTDO>='"
				+ DateTimeUtil.getTodayAsString() + "' ORDER BY SPEC ASC, TYP ASC, KOD DESC";
		cursor1 = storage.executeQuery(sqlCommand);

		// Each iDM from 1 to monitorCount reads the keys onInit filled for the row at the same
		// position.
		int monitorCount = cursor1.getCount();

		if (monitorCount > 0) {
			cursor1.moveToFirst();

			for (int iDM = 1; iDM <= monitorCount; iDM++) {
				Integer cppol = 0;
				// A non-null value must be a numeric String, or the Integer constructor throws.
				if (dataTransfer.getObjValue(GenerateMonitorDTH.cppolId + "") != null) {
					cppol = new Integer((String) dataTransfer.getObjValue(GenerateMonitorDTH.cppolId + ""));
				}

				// When the "dnesUkon" preference is true, the method returns before writing any
				// row.
				if (PreferenceUtil.getBoolean("dnesUkon", getContext())) {
					return;
				}

				String cenaStrValue = toSqlNumber((String) dataTransfer.getObjValue(prefCena + iDM + ""));
				String pozStrValue = (String) dataTransfer.getObjValue(prefPoz + iDM + "");
				if (pozStrValue != null) {
					pozStrValue = DatabaseUtils.sqlEscapeString(pozStrValue);
				}
				String pbolStrValue = (String) dataTransfer.getObjValue(prefPbol + iDM + "");
				String pmpultStrValue = (String) dataTransfer.getObjValue(prefPmpult + iDM + "");
				String pakcStrValue = (String) dataTransfer.getObjValue(prefPakc + iDM + "");

				// A null checkbox value is only logged. String.valueOf then turns it into the text
				// "null", which is stored as a quoted string.
				if ((pbolStrValue == null) || (pmpultStrValue == null) || (pakcStrValue == null)) {
					Log.exception(this, "Hodnota checkboxu by nikdy nemala byt NULL", null);
				}
				String pbolSql = DatabaseUtils.sqlEscapeString(String.valueOf(pbolStrValue));
				String pmpultSql = DatabaseUtils.sqlEscapeString(String.valueOf(pmpultStrValue));
				String pakcSql = DatabaseUtils.sqlEscapeString(String.valueOf(pakcStrValue));

				// An existing row for this monitor, ici and meeting date is updated in place;
				// otherwise a new one is inserted.
				sqlCommand = "SELECT A._ID FROM CRM_MON_CENY A WHERE IDMONITOR=" + cursor1.getInt(0) + " AND ICI='" + ici + "' AND DTSTRET = " + dtStret;
				cursor2 = storage.executeQuery(sqlCommand);
				cursor2.moveToFirst();
				if (cursor2.getCount() > 0) {
					sqlCommand = "UPDATE CRM_MON_CENY SET CENA = " + cenaStrValue + ", DTSTRET = " + dtStret + ", POZ = " + pozStrValue + ", PBOL = " + pbolSql + ", PMPULT = "
							+ pmpultSql + ", PAKC = " + pakcSql + ", CPPOL = " + cppol + ", STAMP = datetime('now', 'localtime') WHERE _ID=" + cursor2.getInt(0);
					storage.executeUpdate(sqlCommand);

				} else {
					// In SQLite, STRFTIME with 'now' and no modifier gives the UTC date, while the
					// update's STAMP uses local time.
					sqlCommand = "INSERT INTO CRM_MON_CENY (IDMONITOR,CENA,DATUM, DTSTRET,ICI,POZ, PBOL, PMPULT, PAKC, CPPOL) VALUES (" + cursor1.getInt(0) + ", " + cenaStrValue
							+ ", STRFTIME('%Y-%m-%d','now'), " + dtStret + ", '" + ici + "', " + pozStrValue + ", " + pbolSql + ", " + pmpultSql + ", " + pakcSql
							+ ", " + cppol + ")";
					storage.executeUpdate(sqlCommand);
				}
				cursor2.close();
				cursor1.moveToNext();
			}
		}
		cursor1.close();
	}

	private void aktualizujStavDnesnejTrasy(DataTransfer dataTransfer) {
		String sqlCommand;
		Cursor cursor2;
		// Counts today's work for this ici: one for a CRM_OBJ row dated today and one for a
		// CRM_FOR row dated today.
		int workSet = 0;

		sqlCommand = "SELECT _ID FROM CRM_OBJ WHERE ICI='" + ici + "' AND DTVYS='" + DateTimeUtil.getTodayAsString() + "'";
		cursor2 = storage.executeQuery(sqlCommand);

		if (cursor2.getCount() > 0) {
			workSet++;
		}
		cursor2.close();

		sqlCommand = "SELECT _ID FROM CRM_FOR WHERE ICI='" + ici + "' AND DATUM='" + DateTimeUtil.getTodayAsString() + "'";
		cursor2 = storage.executeQuery(sqlCommand);

		if (cursor2.getCount() > 0) {
			workSet++;
		}
		cursor2.close();

		// Both kinds present gives state 'V'; one or none gives 'C'. Either way the CRM_DNES row
		// comes from the source record id.
		if (workSet == 2) {
			sqlCommand = "UPDATE CRM_DNES SET STAV='V' WHERE _ID=" + dataTransfer.getSourceInfo().getRecordId();
		} else {
			sqlCommand = "UPDATE CRM_DNES SET STAV='C' WHERE _ID=" + dataTransfer.getSourceInfo().getRecordId();
		}
		storage.executeUpdate(sqlCommand);
		cursor2.close();
	}

	/**
	 * Text that parses as a double goes in unquoted, so "12.5" stays 12.5. Other text is quoted,
	 * so "12,5" becomes '12,5'. Null becomes the SQL keyword null.
	 */
	private static String toSqlNumber(String value) {
		if (value == null) {
			return "null";
		}
		try {
			Double.parseDouble(value);
			return value;
		} catch (NumberFormatException e) {
			return DatabaseUtils.sqlEscapeString(value);
		}
	}

	@Override
	protected String getFieldPrefix() {
		// Prefixes the keys for the route record's own fields, such as "dnes_ici" and "dnes_kon".
		return "dnes_";
	}

}
