/*
 * Detail for CRM_KPROD products. An image gallery handler is created in onInit and kept in imgDth,
 * so close can flag it to release its caches and queue it again before the base close. Insert and
 * update default a missing kprod_sts to "N", and completion requires the code, EAN, name and both
 * unit fields.
 */
package sk.galsato.esocrm.detail.impl;

import android.view.View;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.handlers.ImageGalleryDTH;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.RequiredException;

public class Detkprod extends Detail {

	private ImageGalleryDTH imgDth;
	
	@Override
	public DataTransfer onInit(String action, DataTransfer dt)
			throws DBException {
		dt.addDTHandler(imgDth = new ImageGalleryDTH("kprod"));
		return super.onInit(action, dt);
	}
	
	@Override
    protected DataTransfer insert(DataTransfer dt) throws DBException {
		checkNoOfRowsForDemoVariant("CRM_KPROD");
		// A null status becomes "N" here and in update, so both save paths store a value.
		if (dt.getObjValue(getFieldPrefix() + "sts") == null) {
			dt.setObjValue(getFieldPrefix() + "sts", "N");
		}
		return super.insert(dt);
	}
	
	@Override
	protected DataTransfer update(DataTransfer dt) throws DBException {
		if (dt.getObjValue(getFieldPrefix() + "sts") == null) {
			dt.setObjValue(getFieldPrefix() + "sts", "N");
		}
		
		return super.update(dt);
	}

	@Override
    protected void completeData(DataTransfer dt) throws RequiredException {
		checkRequired(dt, getFieldPrefix() + "kprod");
		checkRequired(dt, getFieldPrefix() + "ean");
		checkRequired(dt, getFieldPrefix() + "naz");
		checkRequired(dt, getFieldPrefix() + "kmj");
		checkRequired(dt, getFieldPrefix() + "kmj2");
		super.completeData(dt);
	}
	
    @Override
	protected DataTransfer close(DataTransfer dt) throws DBException {
		// imgDth is null when onInit has not run, and close then skips the gallery.
		if (imgDth != null) {
            imgDth.setReleaseCashes(true);  
            dt.addDTHandler(imgDth);
        }
		return super.close(dt);
	}
	
	
	
	public void onBtnDownload(View v) {
		getSubfileInfo().getDetail();
	}


	@Override
	protected String getFieldPrefix() {
		return "kprod_";
	}

}
