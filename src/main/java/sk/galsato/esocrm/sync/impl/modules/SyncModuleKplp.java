/*
 * Registers the CRM_KPLP table with BaseSyncModuleCiselniky, supplying only its module id and
 * display title. All sync behavior is inherited.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleKplp extends BaseSyncModuleCiselniky {
	public static final String MODULE_ID = "CRM_KPLP";

	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleKplp);
	}

	public SyncModuleKplp(SyncManager syncManager) {
		super(syncManager);
	}
	
	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
}
