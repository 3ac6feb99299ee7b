/*
 * Declares the EDEL_LODL code-list module and overrides the base class SQL so both id queries
 * select ESOID, limited to the session user's idUser. The not-to-sync query also requires STSEXPD
 * to be other than 'N'. Its version filter adds "EDEL" to the inherited list.
 */
package sk.galsato.esocrm.sync.impl.modules;

import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleEdelLodl extends BaseSyncModuleCiselniky {

	public static final String MODULE_ID = "EDEL_LODL";

	public SyncModuleEdelLodl(SyncManager listener) {
		super(listener);
	}

	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleEdelLodl);
	}

	@Override
	protected String getIdToSyncSQL(String tableName) {
		String sql = "select ESOID from " + tableName + " where idUser="
				+ syncManager.getContext().getSessionUser().recordId
				+ " order by _ID";
		return sql;
	}

	@Override
	protected String getIdNotToSyncSQL(String tableName) {
		String sql = "select ESOID from " + tableName + " where idUser="
				+ syncManager.getContext().getSessionUser().recordId + " and STSEXPD != 'N' order by _ID";
		return sql;
	}

	/**
	 * Adds to the inherited apkVersions list and returns that same list object.
	 */
	@Override
	public List<String> getApkVersion() {
		// filter only for EDEL
		apkVersions.add("EDEL");
		return apkVersions;
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
}
