/*
 * Handles CRM_MENA records: insert first calls checkNoOfRowsForDemoVariant on that table, and
 * saving requires mena_mena and mena_naz before the base completeData runs.
 */
package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.RequiredException;

public class Detmena extends Detail {

	@Override
	protected DataTransfer insert(DataTransfer transfer) throws DBException {
		checkNoOfRowsForDemoVariant("CRM_MENA");
		return super.insert(transfer);
	}

	@Override
	protected void completeData(DataTransfer transfer)
			throws RequiredException {
		checkRequired(transfer, getFieldPrefix() + "mena");
		checkRequired(transfer, getFieldPrefix() + "naz");
		super.completeData(transfer);
	}
	
	@Override
	protected String getFieldPrefix() {
		return "mena_";
	}

}
