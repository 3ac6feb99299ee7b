/*
 * Downloads images into local storage through BaseSyncModuleCiselniky. The local ids it reports
 * are the user's KOD values, marked as not long, and the last sync time is the highest STAMP in
 * CRM_IMAGES. getNumberOfRowsToSync reports 20. processInsert links each received ImageDO to the
 * CRM_KPROD row whose KPROD equals its kod, then hands it to Util.decodeImage.
 */
package sk.galsato.esocrm.sync.impl.modules;

import android.content.Context;

import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.ImageDO;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;
import sk.galsato.esocrm.util.Util;

public class SyncModuleImagesESO2CRM extends BaseSyncModuleCiselniky {
	public static final String MODULE_ID = "CRM_IMAGES";
	private Context context;

	public SyncModuleImagesESO2CRM(SyncManager syncManager, Context context) {
		super(syncManager);
		this.context = context;
		setRowOffSetToSync(new Integer(-1));

	}

	@Override
	protected String getModuleTitle() {
		return syncManager.getContext().getString(R.string.moduleImages);
	}

	protected String getIdToSyncSQL(String tablename) {
		return "select KOD from " + tablename + " where idUser=" + syncManager.getContext().getSessionUser().recordId + " order by KOD";
	}

	/**
	 * Tells the base class that the values from getIdToSyncSQL are KOD strings, not long ids.
	 */
	protected boolean isSyncIdLong() {
		return false;
	}

	protected String getLastSyncSQL() {
		return "select max(STAMP) from CRM_IMAGES ";
	}

	public Integer getNumberOfRowsToSync() {
		return 20;
	}

	@Override
	protected boolean processInsert(BaseDO dataObject) {
		ImageDO imageDO = (ImageDO) dataObject;
		// the code is placed inside an SQL string literal, so quotes are doubled
		List<Long> idprod = Util.selectId("CRM_KPROD", new String[] { "KPROD" }, new String[] { "'" + String.valueOf(imageDO.kod).replace("'", "''") + "'" }, context);
		// No matching product, or more than one, returns false. Exactly one match sets idp to that
		// row's id, and the result of Util.decodeImage becomes the insert's result.
		if (idprod.size() != 1) {
			return false;
		}
		imageDO.idp = idprod.get(0);
		return Util.decodeImage(imageDO, syncManager.getContext());
	}

	protected boolean processUpdate(BaseDO dataObject) {
		return super.processUpdate(dataObject);
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
}
