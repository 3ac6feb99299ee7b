/*
 * Checks and closes a visit row. onInit stops a visit that has no start or already has an end: it
 * queues a message and a close, and skips super.onInit. Otherwise it flags which follow-up records
 * exist. onSubmit stamps the end time on kon and stores the row.
 */
package sk.galsato.esocrm.detail.impl;

import java.util.Calendar;
import java.util.Date;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.DneskonUtil;
import sk.galsato.esocrm.util.StringUtil;

/**
 * Detdneskon - ends a visit: shows what was done during it (form, order, price monitoring, survey)
 * and on confirmation sets KON. The visit row is stored back with the end time.
 */
public class Detdneskon extends Detail {

	@Override
	public DataTransfer onInit(String action, DataTransfer transfer) throws DBException {
		String msg = null;
		// The start check comes first, so a row with neither zac nor kon reports visitNotStarted.
		if (StringUtil.isNullOrBlank(transfer.getStringValue(getFieldPrefix() + "zac"))) {
			msg = getString(R.string.visitNotStarted);
		} else if (!StringUtil.isNullOrBlank(transfer.getStringValue(getFieldPrefix() + "kon"))) {
			msg = getString(R.string.visitEnded);
		}
		if (msg != null) {
			transfer.setObjValue("msg", msg);
			// SHOW_MESSAGE is queued before CLOSE, so the toast appears while the form still
			// exists.
			transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
			transfer.addDTHandler(DTHandlers.CLOSE);
			return transfer;
		}
		String ici = transfer.getStringValue(getFieldPrefix() + "ici");
		Calendar datum = DateTimeUtil.getCalendar((Date) transfer.getObjValue(getFieldPrefix() + "datum"));
		// Each flag is the text Y or N, looked up by the visit's ici and date.
		transfer.setObjValue(getFieldPrefix() + "formExists", DneskonUtil.formExists(ici, datum) ? "Y" : "N");
		transfer.setObjValue(getFieldPrefix() + "objExists", DneskonUtil.objExists(ici, datum) ? "Y" : "N");
		transfer.setObjValue(getFieldPrefix() + "monExists", DneskonUtil.monExists(ici, datum) ? "Y" : "N");
		transfer.setObjValue(getFieldPrefix() + "anketaExists", DneskonUtil.anketaExists(ici, datum) ? "Y" : "N");
		return super.onInit(action, transfer);
	}

	@Override
	public DataTransfer onSubmit(String action, DataTransfer transfer) throws DBException {
		if ("$actionKon".equals(action)) {
			// kon becomes the current system time as time text, and update stores it instead of
			// the default submit.
			transfer.setObjValue(getFieldPrefix() + "kon", DateTimeUtil.getCalendarToStringTime(DateTimeUtil.getSystemCalendar()));
			return update(transfer);
		}
		return super.onSubmit(action, transfer);
	}

	@Override
	protected String getFieldPrefix() {
		return "dnes_";
	}
}
