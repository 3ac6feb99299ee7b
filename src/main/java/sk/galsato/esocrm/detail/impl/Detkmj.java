/*
 * Edits CRM_KMJ rows under the kmj_ field prefix. Inserts first pass the demo-variant row limit
 * check, and completing the data requires the kmj and naz fields before the base class completes
 * it.
 */
package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.RequiredException;

/**
 * Editing detail for KMJ. KMJ and name are required.
 */
public class Detkmj extends Detail {

	@Override
	protected DataTransfer insert(DataTransfer transfer) throws DBException {
		checkNoOfRowsForDemoVariant("CRM_KMJ");
		return super.insert(transfer);
	}

	@Override
	protected void completeData(DataTransfer transfer)
			throws RequiredException {
		checkRequired(transfer, getFieldPrefix() + "kmj");
		checkRequired(transfer, getFieldPrefix() + "naz");
		super.completeData(transfer);
	}

	@Override
	protected String getFieldPrefix() {
		return "kmj_";
	}

}
