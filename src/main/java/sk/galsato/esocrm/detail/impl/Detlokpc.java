/*
 * Edits a record tied to a product code: onInit resolves the code in lokpc_kprod to its CRM_KPROD
 * _ID, stores it as lokpc_idKprod and queues an ImageGalleryDTH bound to that field. Saving
 * requires seven fields before the base completeData runs, and close queues the same gallery
 * handler with caches released.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.handlers.ImageGalleryDTH;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.RequiredException;

public class Detlokpc extends Detail {
	
	private ImageGalleryDTH imgDth;
	
	@Override
	public DataTransfer onInit(String action, DataTransfer transfer) throws DBException {
		transfer.setObjValue(getFieldPrefix() + "idKprod", getIdKprod(transfer));
		// The gallery is keyed by "kprod" and reads the id from the field set just before, so this
		// order matters.
		this.imgDth = new ImageGalleryDTH("kprod", getFieldPrefix() + "idKprod");
		transfer.addDTHandler(this.imgDth);
		return super.onInit(action, transfer);
	}
	
	/**
	 * Returns the _ID of the first CRM_KPROD row with that code, with quotes in the code doubled,
	 * or null when none matches.
	 */
	private Long getIdKprod(DataTransfer transfer) {
		
		String kprod = transfer.getStringValue(getFieldPrefix() + "kprod");
		Cursor c = this.storage.executeQuery("SELECT _ID "
								+ "FROM CRM_KPROD " 
								+ "WHERE KPROD = '" + (kprod == null ? null : kprod.replace("'", "''")) + "'"
				);
		if(c.moveToFirst()) {
			return c.getLong(0);
		}
		
		return null;
	}
	
	@Override
	protected DataTransfer insert(DataTransfer transfer) throws DBException {
		
		return super.insert(transfer);
	}
	
	@Override
	protected void completeData(DataTransfer transfer)
			throws RequiredException {
		checkRequired(transfer, getFieldPrefix() + "kprod");
		checkRequired(transfer, getFieldPrefix() + "cenaSDPH");
		checkRequired(transfer, getFieldPrefix() + "cenaBezDPH");
		checkRequired(transfer, getFieldPrefix() + "mena");
		checkRequired(transfer, getFieldPrefix() + "kmj");
		checkRequired(transfer, getFieldPrefix() + "dtod");
		checkRequired(transfer, getFieldPrefix() + "dtdo");
		super.completeData(transfer);
	}
	
	@Override
	protected DataTransfer close(DataTransfer transfer) throws DBException {
		if(this.imgDth != null) {
			this.imgDth.setReleaseCashes(true);
			transfer.addDTHandler(this.imgDth);
		}
		return super.close(transfer);
	}
		
	@Override
	protected String getFieldPrefix() {
		return "lokpc_";
	}

}
