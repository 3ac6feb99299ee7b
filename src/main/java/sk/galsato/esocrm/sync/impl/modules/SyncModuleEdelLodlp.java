/*
 * Supplies BaseSyncModuleCiselniky with the SQL for the EDEL_LODLP table it is given. Both queries
 * return the ESOID values of the session user's rows in _ID order, and the second keeps only rows
 * whose STSEXPD is not 'N'. getApkVersion adds "EDEL" to the inherited version list.
 */
package sk.galsato.esocrm.sync.impl.modules;

import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleEdelLodlp extends BaseSyncModuleCiselniky {
	public static final String MODULE_ID = "EDEL_LODLP";

	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleEdelLodlp);
	}

	public SyncModuleEdelLodlp(SyncManager syncManager) {
		super(syncManager);
	}

	@Override
	protected String getIdToSyncSQL(String tablename) {
		return "select ESOID from " + tablename + " where idUser=" + syncManager.getContext().getSessionUser().recordId + " order by _ID";
	}

	@Override
	protected String getIdNotToSyncSQL(String tablename) {
		// In SQL a NULL STSEXPD also fails the != 'N' test. Such rows, like those with 'N', appear
		// only in the getIdToSyncSQL list.
		return "select ESOID from " + tablename + " where idUser=" + syncManager.getContext().getSessionUser().recordId + " and STSEXPD != 'N' order by _ID";
	}

	@Override
	public List<String> getApkVersion() {
		apkVersions.add("EDEL");
		return apkVersions;
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
}
