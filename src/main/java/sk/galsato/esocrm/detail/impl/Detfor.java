/*
 * Lets the user enter one value per product for a started visit and shows earlier values beside
 * them. onInit rejects unknown or unstarted visits and takes the customer code from the transfer.
 * It then walks that customer's CRM_FOR history, filling cbDnes fields from today's rows and cbMin
 * fields from up to COUNT_MIN_ITEMS earlier dates. Submitting $actionFor writes all COUNT_ITEMS
 * values for today, updating existing rows and inserting missing ones. It then sets the visit's
 * STAV from today's CRM_OBJ and CRM_ANSWERS entries. All field names carry the dnes_ prefix.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Calendar;
import java.util.Date;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.StringUtil;

/**
 * Detail for entering product values during a visit.
 */
public class Detfor extends Detail {

	/**
	 * Number of product slots read on submit, positions 1 to 60 of the cbDnes and kprod fields.
	 */
	protected static int COUNT_ITEMS = 60;
	/**
	 * Only this many earlier visit dates are copied into the cbMin fields; older dates are
	 * ignored.
	 */
	protected static int COUNT_MIN_ITEMS = 3;
	protected static int maxLengthPastValues = 10;

	Calendar cal;

	@Override
	public DataTransfer onInit(String action, DataTransfer transfer)
			throws DBException {

		// Any exception in this block is caught and dropped, after which the base onInit still
		// runs; the early returns inside it skip the base onInit.
		try {
			String SQL = "SELECT ZAC, KON FROM CRM_DNES WHERE _ID="
					+ transfer.getId();
			Cursor c = storage.executeQuery(SQL);
			c.moveToFirst();
			if (c.getCount() <= 0) {
				transfer.addDTHandler(DTHandlers.CLOSE);
				return transfer;
			}
			if (StringUtil.isNullOrBlank(c.getString(0))) {
				String msg = getString(R.string.visitNotStarted);
				transfer.setObjValue("msg", msg);
				transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
				transfer.addDTHandler(DTHandlers.CLOSE);
				return transfer;

			}
			// The customer code comes from the transfer field dnes_ici, not from the CRM_DNES row;
			// without it the detail just closes.
			String ici = (String) transfer
					.getObjValue(getFieldPrefix() + "ici");

			if (ici == null) {
				transfer.addDTHandler(DTHandlers.CLOSE);
				return transfer;
			}

			cal = DateTimeUtil.getCalendar((Date) transfer
					.getObjValue(getFieldPrefix() + "datum"));

			SQL = "SELECT MAX(DATUM) FROM CRM_FOR WHERE ICI='" + ici + "'";
			c = storage.executeQuery(SQL);
			c.moveToFirst();
			if (c.getCount() > 0) {

				// Sorting by DTSTRET descending groups rows by date, newest first, which lets the
				// counter below number past dates in order.
				SQL = "SELECT KPROD, DTSTRET, HODNOTA FROM CRM_FOR WHERE ICI='"
						+ ici + "' ORDER BY DTSTRET DESC, KPROD ASC";
				c = storage.executeQuery(SQL);
				c.moveToFirst();

				String lastDate = null;
				String kprod = null;
				String dtstret = null;
				String hodnota = null;
				String pos = null;
				String actDatum = DateTimeUtil.getTodayAsString();
				Integer count = 0;

				for (int i = 0; i < c.getCount(); i++) {

					kprod = c.getString(0);
					dtstret = c.getString(1);
					hodnota = c.getString(2);
					// The slot number is KPROD from its fourth character on: KPROD "ABC12" gives
					// "12" and targets dnes_cbDnes12.
					pos = kprod.substring(3);

					if (dtstret.equals(actDatum)) {
						if (transfer.getItem(getFieldPrefix() + "cbDnes"
								+ pos) != null) {
							transfer.getItem(getFieldPrefix() + "cbDnes"
									+ pos).setObjValue(hodnota);
						}

					} else {

						// count rises once per new past date. Rows dated D1, D1, D2 give 1, 1, 2,
						// so D1's values go to cbMin<pos>_1 and D2's to _2.
						if (!dtstret.equals(lastDate)) {
							count++;
							lastDate = dtstret;
						}

						if (transfer.getItem(getFieldPrefix() + "cbMin"
								+ pos + "_" + String.valueOf(count)) != null) {
							if (count <= COUNT_MIN_ITEMS)
								transfer.getItem(
										getFieldPrefix() + "cbMin" + pos
												+ "_" + String.valueOf(count))
										.setObjValue(hodnota);
						}
					}

					c.moveToNext();
				}

			}
			c.close();
			transfer.addDTHandler(DTHandlers.REFRESH);
		} catch (Exception e) {
		}

		return super.onInit(action, transfer);
	}

	@Override
	protected DataTransfer refresh(DataTransfer transfer) throws DBException {
		DataTransfer dt = super.refresh(transfer);
		dt.addDTHandler(DTHandlers.REFRESH);
		return dt;
	}

	@Override
	public DataTransfer onSubmit(String action, DataTransfer transfer)
			throws DBException {
		
		
		// Only $actionFor saves; every other action goes to the base submit.
		if ("$actionFor".equals(action)) {
			spracujZaznamy(transfer);
			aktualizujStavDnesnejTrasy(transfer);
			transfer.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);

			return transfer;
		} else {
			return super.onSubmit(action, transfer);
		}

	}

	/**
	 * Gathers value and product code for each slot. For each product it then updates the CRM_FOR
	 * row for this customer and today's DTSTRET, or inserts one if none exists. DATUM gets
	 * SQLite's UTC date, while DTSTRET gets the app's today string.
	 */
	private void spracujZaznamy(DataTransfer transfer) {

		String hodnota[] = new String[COUNT_ITEMS];
		String kprod[] = new String[COUNT_ITEMS];

		for (int i = 0; i < COUNT_ITEMS; i++) {
			String pos = Integer.toString(i + 1);
			hodnota[i] = (String) transfer
					.getItem(getFieldPrefix() + "cbDnes" + pos).getObjValue();
			kprod[i] = (String) transfer.getItem(getFieldPrefix() + "kprod"
					+ pos).getObjValue();
		}

		String SQL = "SELECT ICI FROM CRM_DNES WHERE _ID="
				+ transfer.getSourceInfo().getRecordId();
		Cursor c = storage.executeQuery(SQL);
		String ici = null;
		String datum = DateTimeUtil.getTodayAsString();

		if (c.moveToFirst()) {
			ici = c.getString(0);
			// spracuj zaznamy
			for (int i = 0; i < COUNT_ITEMS; i++) {

				SQL = "SELECT ICI, KPROD, DATUM, HODNOTA FROM CRM_FOR "
						+ "WHERE KPROD=" + sqlLiteral(kprod[i]) + " AND ICI="
						+ sqlLiteral(ici) + " AND DTSTRET='" + datum
						+ "'";
				Cursor d = storage.executeQuery(SQL);

				if (d.moveToFirst()) {
					for (int j = 0; j < d.getCount(); j++) {
						SQL = "UPDATE CRM_FOR SET HODNOTA = " + sqlLiteral(hodnota[i])
								+ " WHERE KPROD=" + sqlLiteral(kprod[i]) + " AND ICI="
								+ sqlLiteral(ici) + " AND DTSTRET='" + datum
								+ "'";
						storage.executeUpdate(SQL);
					}
					d.moveToNext();
				} else {
					SQL = "INSERT INTO CRM_FOR (ICI,KPROD,DATUM,DTSTRET,HODNOTA) VALUES "
							+ "("
							+ sqlLiteral(ici)
							+ ", "
							+ sqlLiteral(kprod[i])
							+ ", STRFTIME('%Y-%m-%d','now'), '" + datum + "', " + sqlLiteral(hodnota[i]) + ")";
					storage.executeUpdate(SQL);
				}
				d.close();
			}

		}

	}

	/**
	 * Sets STAV to 'V' only when this customer has both a CRM_OBJ row with today's DTVYS and a
	 * CRM_ANSWERS row with today's DTSTRET, otherwise 'C'. It returns without updating when the
	 * source record id matches no CRM_DNES row.
	 */
	private void aktualizujStavDnesnejTrasy(DataTransfer transfer) {

		String SQL = "SELECT ICI FROM CRM_DNES WHERE _ID="
				+ transfer.getSourceInfo().getRecordId();
		Cursor c = storage.executeQuery(SQL);
		String ici = null;
		String SQL_insert = null;
		String datum = DateTimeUtil.getTodayAsString();

		if (c.moveToFirst()) {
			ici = c.getString(0);
		} else
			return;

		c.close();

		SQL_insert = "UPDATE CRM_DNES SET STAV=";
		SQL = "SELECT _ID FROM CRM_OBJ WHERE ICI='" + ici + "'" + " AND DTVYS='"
				+ datum + "'";
		c = storage.executeQuery(SQL);
		boolean objav = false;

		if (c.getCount() > 0) {
			objav = true;
		}
		c.close();

		SQL = "SELECT _ID FROM CRM_ANSWERS WHERE ICI='" + ici + "'"
				+ " AND DTSTRET='" + datum + "'";
		c = storage.executeQuery(SQL);
		boolean anketa = false;

		if (c.getCount() > 0) {
			anketa = true;
		}

		if (objav && anketa) {
			SQL = SQL_insert + "'V'";
		} else {
			SQL = SQL_insert + "'C'";
		}
		SQL = SQL + " WHERE _ID=" + transfer.getSourceInfo().getRecordId();
		storage.executeUpdate(SQL);
		c.close();
	}

	/**
	 * String.valueOf turns null into the text null, so a missing value is stored as the quoted
	 * word, not SQL NULL.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected String getFieldPrefix() {
		return "dnes_";
	}

}
