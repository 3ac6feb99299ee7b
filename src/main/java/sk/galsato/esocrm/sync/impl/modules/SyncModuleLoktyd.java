/*
 * Declares the CRM_LOKTYD code-list module: it inherits all sync behaviour from
 * BaseSyncModuleCiselniky and supplies only the module id and a localized title read from
 * resources.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleLoktyd extends BaseSyncModuleCiselniky {

	public static final String MODULE_ID = "CRM_LOKTYD";

	public SyncModuleLoktyd(SyncManager syncManager) {
		super(syncManager);
	}

	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleLoktyd);
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}

}
