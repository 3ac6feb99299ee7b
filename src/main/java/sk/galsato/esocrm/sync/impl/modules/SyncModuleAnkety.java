/*
 * Declares the CRM_SURVEYS code-list module, which the response parser reads as AnketaDO; it adds
 * only an id and a localized title to the base class.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleAnkety extends BaseSyncModuleCiselniky {
	
	public static final String MODULE_ID = "CRM_SURVEYS";

	public SyncModuleAnkety(SyncManager manager) {
		super(manager);
	}

	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleAnkety);
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
	


}
