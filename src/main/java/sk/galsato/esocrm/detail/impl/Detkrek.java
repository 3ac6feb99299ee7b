/*
 * Detail for CRM_KREK records: an insert first passes the demo-variant row check, and completion
 * requires the krek_krek and krek_naz fields.
 */
package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.RequiredException;

public class Detkrek extends Detail {

	@Override
    protected DataTransfer insert(DataTransfer dt) throws DBException {
		checkNoOfRowsForDemoVariant("CRM_KREK");
		return super.insert(dt);
	}
	
	@Override
    protected void completeData(DataTransfer dt) throws RequiredException {
		// The krek_ prefix from getFieldPrefix is prepended, giving krek_krek and krek_naz.
		checkRequired(dt, getFieldPrefix() + "krek");
		checkRequired(dt, getFieldPrefix() + "naz");
		
		super.completeData(dt);
	}


	@Override
	protected String getFieldPrefix() {
		return "krek_";
	}

}
