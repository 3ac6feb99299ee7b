/*
 * Opening this detail tries to start the selected visit row in CRM_DNES and then always closes the
 * detail. onInit reads the row's ZAC and KON and separately looks for any visit dated today with
 * ZAC set and KON empty. If no such visit exists, it stamps ZAC for a row that has not started;
 * otherwise it only queues a message saying why the row is untouched. CLOSE is queued on every
 * path before the base onInit runs.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;
import android.location.Location;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.GPSTracker;
import sk.galsato.esocrm.util.StringUtil;

/**
 * Detdneszac - starts a visit
 */

public class Detdneszac extends Detail {

	/**
	 * Method will decide whether a visit is in progress or it is not started or
	 * already ended.
	 */
	@Override
	public DataTransfer onInit(String action, DataTransfer transfer)
			throws DBException {
		// Columns are read by index below, so ZAC must stay first and KON second.
		String SQL = "SELECT ZAC, KON FROM CRM_DNES WHERE _ID="
				+ transfer.getId();
		Cursor c = storage.executeQuery(SQL);
		c.moveToFirst();
		// check if there's visit still opened. If not , let it start.
		SQL = "SELECT ZAC, KON FROM CRM_DNES WHERE ZAC IS NOT NULL AND KON IS NULL"
				+ " AND DATUM='"
				+ DateTimeUtil.getTodayAsString()
				+ "'";
		// Any row here blocks the start and shows anotherVisitInProgress, even when the open visit
		// is this same row dated today.
		Cursor dneskon = storage.executeQuery(SQL);
		if (dneskon.getCount() == 0) {
			// An id with no row changes nothing and queues no message; only CLOSE follows.
			if (c.getCount() > 0) {
				// A blank ZAC means not started, so ZAC is set from SQLite's local clock.
				// Otherwise a blank KON means in progress, and anything else means ended.
				if (StringUtil.isNullOrBlank(c.getString(0))) {
					storage.executeUpdate("UPDATE CRM_DNES SET ZAC=datetime('now', 'localtime')"
							+ " WHERE _ID=" + transfer.getId());
					String msg = getString(R.string.visitOpened);
					transfer.setObjValue("msg", msg);
					transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
				} else {
					if (StringUtil.isNullOrBlank(c.getString(1))) {
						String msg = getString(R.string.visitInProgress);
						transfer.setObjValue("msg", msg);
						transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
					} else {
						String msg = getString(R.string.visitEnded);
						transfer.setObjValue("msg", msg);
						transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
					}
				}
			}
		} else {
			String msg = getString(R.string.anotherVisitInProgress);
			transfer.setObjValue("msg", msg);
			transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
		}
		c.close();
		
		// the detail is always closed after handling the visit
		transfer.addDTHandler(DTHandlers.CLOSE);
		return super.onInit(action, transfer);
	}

	/**
	 * Returns true when the customer has no CRM_KPO row or GPS has no fix. It returns false, and
	 * queues the message and CLOSE, only when the fix is more than 1000 metres from the stored
	 * coordinates.
	 */
	private boolean isLocationInRange(DataTransfer transfer) {
		boolean ret = true;
		String SQL = "SELECT LONGITUDE, LATITUDE FROM CRM_KPO WHERE ICI ="+transfer.getStringValue("ici");
		Cursor c = storage.executeQuery(SQL);		
		if (c.moveToFirst()) {
		Location locClose = new Location("dummyprovider");
		locClose.setLongitude(c.getDouble(c.getColumnIndex("LONGITUDE")));
		locClose.setLatitude(c.getDouble(c.getColumnIndex("LATITUDE")));
		GPSTracker gps = new GPSTracker(context);
		if (gps.getLocation() != null) {
			//check  distance (meters). If too far => do not allow touch of current visit
			if (locClose.distanceTo(gps.getLocation()) > 1000) {
				String msg = getString(R.string.visitNotInRange);
				transfer.setObjValue("msg", msg);
				transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
				transfer.addDTHandler(DTHandlers.CLOSE);
				ret = false;
			}
		}
		gps.stopUsingGPS();
		}
		c.close();
		return ret;
	}

	@Override
	protected DataTransfer refresh(DataTransfer transfer) throws DBException {
		// Appends REFRESH to whatever handlers the base refresh produced.
		DataTransfer dt = super.refresh(transfer);
		dt.addDTHandler(DTHandlers.REFRESH);
		return dt;
	}

	@Override
	public DataTransfer onSubmit(String action, DataTransfer transfer)
			throws DBException {

		return super.onSubmit(action, transfer);
	}

	@Override
	protected String getFieldPrefix() {
		return "dnes_";
	}
}
