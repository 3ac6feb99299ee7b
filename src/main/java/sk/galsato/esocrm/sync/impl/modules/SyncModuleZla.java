/*
 * Declares the code-list sync module for table CRM_ZLA. BaseSyncModuleCiselniky does the syncing,
 * and this class contributes only the module id and the title from the moduleZla string resource.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleZla extends BaseSyncModuleCiselniky {

	public static final String MODULE_ID = "CRM_ZLA"; 

	
	public SyncModuleZla(SyncManager syncManager) {
		super(syncManager);
	}
	
	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleZla);
	}
	@Override
	public String getModuleId() {

		return MODULE_ID;
	}
}
