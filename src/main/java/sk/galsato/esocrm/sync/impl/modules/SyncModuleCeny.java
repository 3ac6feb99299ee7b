/*
 * Declares the CRM_LOKPC code-list module, which the response parser reads as CenaDO; it adds only
 * an id and a localized title to the base class.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleCeny extends BaseSyncModuleCiselniky {

	public static final String MODULE_ID = "CRM_LOKPC";

	public SyncModuleCeny(SyncManager listener) {
		super(listener);
	}

	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleCeny);
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}

}
