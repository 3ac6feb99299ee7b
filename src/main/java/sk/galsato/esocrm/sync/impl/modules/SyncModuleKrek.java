/*
 * Syncs the CRM_KREK table with the default BaseSyncModuleCiselniky behavior. Its own additions
 * are a title, a module id and an "EDEL" entry in the APK version list.
 */
package sk.galsato.esocrm.sync.impl.modules;

import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleKrek extends BaseSyncModuleCiselniky {
	public static final String MODULE_ID = "CRM_KREK";

	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleKrek);
	}

	public SyncModuleKrek(SyncManager syncManager) {
		super(syncManager);
	}

	@Override
	public List<String> getApkVersion() {
		// Unlike the other modules here, this calls super first, so whatever the base adds stays
		// in the list. The super call's return value is discarded, and the apkVersions field is
		// returned after "EDEL" is appended.
		super.getApkVersion();
		apkVersions.add("EDEL");
		return apkVersions;
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
}
