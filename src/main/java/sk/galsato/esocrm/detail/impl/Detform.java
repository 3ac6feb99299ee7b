/*
 * Builds and saves the product monitoring form for one visit. onInit rejects missing or unstarted
 * visits and copies the visit's customer and date from CRM_DNES into the transfer and the ici and
 * cal fields. It then calls prepareForm, which loads products monitored on that date, past PBOL
 * answers and week numbers, and queues GENERATE_FORM and REFRESH. onSubmit rebuilds the form for
 * numeric actions and, on $actionForm, writes one PBOL per product and updates the visit's STAV.
 * prepareForm, spracujZaznamy and aktualizujStavDnesnejTrasy all read ici and cal, so onInit must
 * run first on the same instance.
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
import sk.galsato.esocrm.detail.handlers.GenerateFormDTH;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.DneskonUtil;
import sk.galsato.esocrm.util.StringUtil;

/**
 * Detail generating the product monitoring form for a visit.
 */
public class Detform extends Detail {
	/**
	 * Customer code of the visit, set in onInit and used in every later query.
	 */
	private   String ici;
    protected static int COUNT_MIN_ITEMS = 3;
	/**
	 * Visit date from CRM_DNES. Every date filter, the stored DTSTRET and the STAV check use it
	 * instead of today's date.
	 */
	private Calendar cal;
	
	@Override
	public DataTransfer onInit(String action, DataTransfer transfer)
			throws DBException {


		String SQL = "SELECT ZAC, KON FROM CRM_DNES WHERE _ID="
				+ transfer.getId();
		Cursor c = storage.executeQuery(SQL);
		c.moveToFirst();
		if (c.getCount() > 0) {
			if (StringUtil.isNullOrBlank(c.getString(0))) {
				String msg = getString(R.string.visitNotStarted);
				transfer.setObjValue("msg", msg);
				transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
				transfer.addDTHandler(DTHandlers.CLOSE);
				c.close();
				return transfer;

			}
			String datum;
			String iciTbl;

			// The transfer id is parsed as a long to find the CRM_DNES row; an id that is not
			// numeric throws NumberFormatException.
			iciTbl = DneskonUtil.getIciFromRow(Long.valueOf((String) transfer
					.getId()));
			datum = DneskonUtil.getDatumFromRow((Long.valueOf((String) transfer
					.getId())));
			
			transfer.setObjValue(getFieldPrefix() + "ici", iciTbl);
			transfer.setObjValue(getFieldPrefix() + "datum", DateTimeUtil.getDateFromString(datum));
				
			c.close();
			ici = (String) transfer.getObjValue(getFieldPrefix() + "ici");
			
			cal = DateTimeUtil.getCalendar((Date) transfer
					.getObjValue(getFieldPrefix() + "datum"));
			
			if (ici == null) {
				transfer.addDTHandler(DTHandlers.CLOSE);
				return transfer;
			}
					
			// prepareForm fills the transfer before the base onInit receives it.
			return super.onInit(action, prepareForm(transfer));
			
		} else {
			// this visit does not exist..
			transfer.addDTHandler(DTHandlers.CLOSE);
			c.close();
			return transfer;
		}
		
	}

	private DataTransfer prepareForm(DataTransfer transfer) {
		
		  // name of the ICI shown in the form
		  String SQL = "SELECT NAZ FROM CRM_KPO WHERE ICI='" + ici + "'";
		  Cursor i = storage.executeQuery(SQL);
		  i.moveToFirst();

		  if (i.getCount() > 0) {
		  transfer.setObjValue("nazIci",
		  i.getString(0)); 
		  }
		 	
		  i.close();
		
		String SS = null;
		
		
		// Field 999 selects the product list. With 'Y', only products this customer marked
		// PBOL='Y' on a date other than the visit date are listed; any other value lists every
		// monitored product. The mode is written back so that submit rebuilds the same list.
		if ("Y".equals(transfer.getObjValue("999"))) {
			SS = "SELECT DISTINCT A.SKU, A.NAZ, A.EAN, A.KPROD, C.SPEC FROM CRM_KPROD A "
					+ "JOIN CRM_MONITOR C ON A.KPROD=C.KOD"
					+ " JOIN CRM_FOR B ON B.KPROD = A.KPROD "
					+ "WHERE ICI='" + ici + "'" + " AND B.PBOL='Y'" + " AND B.DATUM <> '"
					+ DateTimeUtil.getCalendarToSQLString(cal) + "'"+
					" AND C.PCEN = 'N'" +
					" AND C.DTOD<='"+DateTimeUtil.getCalendarToSQLString(cal)+"'"+
					" AND (C.DTDO IS NULL OR C.DTDO>='"+DateTimeUtil.getCalendarToSQLString(cal)+"')"+ 
					" ORDER BY C.SPEC, C.NAZ";
			transfer.setObjValue("999", "Y");
		} else {
			// DTOD and DTDO bound the monitoring period, and a null DTDO means no end. The SPEC
			// then C.NAZ order fixes which product gets which slot number.
			SS = "SELECT SKU, A.NAZ, A.EAN, A.KPROD, C.SPEC FROM CRM_KPROD A"
					+ " JOIN CRM_MONITOR C ON A.KPROD=C.KOD" 
					+ " WHERE C.PCEN = 'N'" +
					" AND C.DTOD<='"+DateTimeUtil.getCalendarToSQLString(cal)+"'"+
					" AND (C.DTDO IS NULL OR C.DTDO>='"+DateTimeUtil.getCalendarToSQLString(cal)+"')"+ 
					" ORDER BY C.SPEC, C.NAZ";
			transfer.setObjValue("999", "N");
		}
		
		Cursor d = storage.executeQuery(SS);
		d.moveToFirst();
		// objCounter equals the number of product slots filled below.
		transfer.setObjValue("objCounter", d.getCount());
		if (d.getCount() > 0) {
			
			String kprod = null;
			String dtstret = null;
			String pbol = null;
			Integer count = 0;
			
			String strCal = DateTimeUtil.getCalendarToSQLString(cal);
			int week = 0;
			
			for (int j = 0; j < d.getCount(); j++) {
				// Slots are numbered from 1 in query order; the sku, naz, ean, cbDnes and cbMin
				// fields of one product share that number.
				count=j+1;
				String lastDate = null;
				String skod = null;

				skod = d.getString(4);
						
				// The shown SKU is prefixed by the product's SPEC, for example "S - 123".
				transfer.setObjValue("sku" + (count),
						skod + " - " + d.getString(0));
				
				transfer.setObjValue("naz" + (count),
						d.getString(1));
				transfer.setObjValue("ean" + (count),
						d.getString(2));
				kprod = d.getString(3);

				// previous values and weeks for this product
				SS = "SELECT DTSTRET, PBOL FROM CRM_FOR WHERE ICI='"+ici+"'"+
						" AND KPROD='"+kprod+"'"+ " ORDER BY DATUM DESC";

				// Loads all earlier answers for this customer and product, newest DATUM first.
				i = storage.executeQuery(SS);
				i.moveToFirst();
				
				int countFor = 0;
				if (i.getCount() > 0) {

					for (int k = 0; k < i.getCount(); k++) {
						
						dtstret = i.getString(0);
						pbol = i.getString(1);

						// A row dated on the visit day fills the current checkbox instead of a
						// history column.
						if (dtstret.equals(strCal)) {
							transfer.setObjValue("cbDnes" + (count),
									pbol);
						} else {

							// Each new past date increments countFor and computes its week of
							// year. Dates D1, D1, D2 give 1, 1, 2, and only the first
							// COUNT_MIN_ITEMS get a column. The weekN fields are shared by all
							// products, so the last product with that much history sets them.
							if (!dtstret.equals(lastDate)) {
								countFor++;
								lastDate = dtstret;
								week = DateTimeUtil.getWeekOfYear(DateTimeUtil.getCalendarFromSQLString(dtstret));
								if (countFor <= COUNT_MIN_ITEMS)  transfer.setObjValue("week" + String.valueOf(countFor),"" + week);
							}

							if (countFor <= COUNT_MIN_ITEMS) {
								transfer.setObjValue("cbMin" + (count) + "_"
										+ String.valueOf(countFor), pbol);
							}
						}

						i.moveToNext();
					}

				}
				i.close();
				d.moveToNext();
			}
			
		} else {
			// the case there are no products to be monitored
			String msg = getString(R.string.visitNoForm);
			transfer.setObjValue("msg", msg);
			transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
			transfer.addDTHandler(DTHandlers.CLOSE);
			// Returning here skips GENERATE_FORM, so no form is built.
			return transfer;
		}
		d.close();
		
		// GENERATE_FORM is taken from a DTHandlers field, so setting page 1 here changes that one
		// object for every later use.
		GenerateFormDTH gfDTH = DTHandlers.GENERATE_FORM;
		gfDTH.setActualPage(1);
		transfer.addDTHandler(gfDTH);
		transfer.addDTHandler(DTHandlers.REFRESH);
		return transfer;
		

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

		// A digit-only action reruns prepareForm, refilling the fields and re-queuing the form at
		// page 1, then continues to the base submit.
		if (StringUtil.isDigitString(action)) {
			prepareForm(transfer);
		}
		
		if ("$actionForm".equals(action)) {
			spracujZaznamy(transfer);
			aktualizujStavDnesnejTrasy(transfer);
			transfer.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);
			return transfer;
		} else {
			return super.onSubmit(action, transfer);
		}
		
	}

	/**
	 * Reruns the product query for the current 999 mode so that result row n matches the form item
	 * named n. It then updates or inserts the PBOL for each product on the visit date.
	 */
	private void spracujZaznamy(DataTransfer transfer) {

		
		String SQL = null; 
		
		if ("Y".equals(transfer.getObjValue("999"))) {
			
			 SQL = "SELECT DISTINCT A.SKU, A.NAZ, A.EAN, A.KPROD, C.SPEC FROM CRM_KPROD A"
						+ " JOIN CRM_MONITOR C ON A.KPROD=C.KOD"
						+ " JOIN CRM_FOR B ON B.KPROD = A.KPROD"
						+ " WHERE ICI='" + ici + "'" + " AND B.PBOL='Y'"
						+ " AND B.DATUM <> '" + DateTimeUtil.getCalendarToSQLString(cal) + "'"
						+ " AND C.PCEN = 'N'"
						+ " AND C.DTOD<='"+DateTimeUtil.getCalendarToSQLString(cal)+"'"
						+ " AND (C.DTDO IS NULL OR C.DTDO>='"+DateTimeUtil.getCalendarToSQLString(cal)+"')"
						+ " ORDER BY C.SPEC, C.NAZ";
			
			
		} else {
			 SQL = "SELECT SKU, A.NAZ, A.EAN, A.KPROD, C.KODM FROM CRM_KPROD A"
					+ " JOIN CRM_MONITOR C ON A.KPROD=C.KOD"
					+ " WHERE C.PCEN = 'N'"
					+ " AND C.DTOD<='"+DateTimeUtil.getCalendarToSQLString(cal)+"'"
					+ " AND (C.DTDO IS NULL OR C.DTDO>='"+DateTimeUtil.getCalendarToSQLString(cal)+"')"
					+ " ORDER BY C.SPEC, C.NAZ";
		
		}

		Cursor c = storage.executeQuery(SQL);
		c.moveToFirst();

		int count = 0;
		String SQL_insert = null;
		String SQL_check = null;
		String SQL_update = null;
		String pbol = null;
		Cursor d = null;
		String kodm = "null";
		
		while (count < c.getCount()) {
			
			count++;
			
			// In 'Y' mode column 4 is SPEC and is not read, so kodm keeps the text "null" and is
			// stored as that string.
			if (! "Y".equals(transfer.getObjValue("999"))) {
				
				kodm = c.getString(4);
				
			}
			
			SQL_check = "SELECT ICI, KPROD, DATUM, PBOL FROM CRM_FOR " + "WHERE KPROD='"
					+ c.getString(3) + "'" + " AND ICI='" + ici + "'"
					+ " AND DTSTRET='" + DateTimeUtil.getCalendarToSQLString(cal) + "'";

			d = storage.executeQuery(SQL_check);
			d.moveToFirst();
			// The answer for slot n is read from the item named just n; the third product reads
			// item "3".
			pbol = (String) transfer.getItem(count+ "").getObjValue();
			
			if (d.getCount() > 0) {

				SQL_update = "UPDATE CRM_FOR SET PBOL = " + sqlLiteral(pbol) + " WHERE KPROD='"
						+ c.getString(3) + "'" + " AND ICI='" + ici + "'"
						+ " AND DTSTRET='"
						+ DateTimeUtil.getCalendarToSQLString(cal) + "'";

				storage.executeUpdate(SQL_update);

			} else {

				// DATUM records SQLite's UTC date of entry, while DTSTRET records the visit date
				// from cal.
				SQL_insert = "INSERT INTO CRM_FOR (ICI,KPROD,DATUM,DTSTRET,PBOL,KODM) VALUES "
						+ "('" + ici + "', '" + c.getString(3) + "', "
						+ "STRFTIME('%Y-%m-%d','now'), " + "'"
						+ DateTimeUtil.getCalendarToSQLString(cal) + "', " + sqlLiteral(pbol) + ","+sqlLiteral(kodm)+")";

				storage.executeUpdate(SQL_insert);
			}
			d.close();
			c.moveToNext();
		}
		c.close();

	}

	/**
	 * Sets STAV to 'V' only when this customer has both a CRM_OBJ row with DTVYS and a CRM_ANSWERS
	 * row with DTSTRET on the visit date, otherwise 'C'. The row updated is the submit's source
	 * record.
	 */
	private void aktualizujStavDnesnejTrasy(DataTransfer transfer) {

		String SQL = null;
		String datum = DateTimeUtil.getCalendarToSQLString(cal);

		String SQL_insert = "UPDATE CRM_DNES SET STAV=";

		SQL = "SELECT _ID FROM CRM_OBJ WHERE ICI='" + ici + "'" + " AND DTVYS='"
				+ datum + "'";
		Cursor c = storage.executeQuery(SQL);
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
	 * A null argument becomes the quoted text null rather than SQL NULL.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	@Override
	protected String getFieldPrefix() {
		return "dnes_";
	}

}
