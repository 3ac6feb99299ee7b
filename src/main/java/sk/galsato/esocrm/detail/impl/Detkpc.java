/*
 * Detail for CRM_LOKPC records: an insert first passes the demo-variant row check, and completion
 * requires the kpc_kpc and kpc_naz fields.
 */
package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.RequiredException;

public class Detkpc extends Detail {

	@Override
    protected DataTransfer insert(DataTransfer dt) throws DBException {
		checkNoOfRowsForDemoVariant("CRM_LOKPC");
		return super.insert(dt);
	}
	
	@Override
    protected void completeData(DataTransfer dt) throws RequiredException {
		// Field names are built from the kpc_ prefix, so "kpc" becomes kpc_kpc.
		checkRequired(dt, getFieldPrefix() + "kpc");
		checkRequired(dt, getFieldPrefix() + "naz");
		
		super.completeData(dt);
	}


	@Override
	protected String getFieldPrefix() {
		return "kpc_";
	}

}
