/*
 * Declares the CRM_OBJP_ESO code-list module, relying on BaseSyncModuleCiselniky for syncing and
 * adding only the module id and a localized title from resources.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleObjpEso extends BaseSyncModuleCiselniky {

	public static final String MODULE_ID = "CRM_OBJP_ESO";

	public SyncModuleObjpEso(SyncManager syncManager) {
		super(syncManager);
	}

	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleObjpEso);
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}

}
