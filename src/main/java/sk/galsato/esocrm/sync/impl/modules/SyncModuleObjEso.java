/*
 * Declares the CRM_OBJ_ESO code-list module: all sync logic comes from BaseSyncModuleCiselniky,
 * and only the module id and a localized title from resources are supplied.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleObjEso extends BaseSyncModuleCiselniky {

	public static final String MODULE_ID = "CRM_OBJ_ESO";

	public SyncModuleObjEso(SyncManager syncManager) {
		super(syncManager);
	}

	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleObjEso);
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}

}
