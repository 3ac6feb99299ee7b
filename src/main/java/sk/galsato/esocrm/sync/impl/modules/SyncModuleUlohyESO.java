/*
 * Declares the sync module for the CRM_ULOHY table. All sync work comes from
 * BaseSyncModuleCiselniky, and this class adds only its module id and the localized moduleUlohy
 * title.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.SyncDO;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleUlohyESO extends BaseSyncModuleCiselniky {

	public static final String MODULE_ID = "CRM_ULOHY"; 

	/**
	 * Only delegates to the superclass, so the result is whatever the base class computes for this
	 * module.
	 */
	@Override
	public SyncDO getLastSyncForModule() {
		return super.getLastSyncForModule();
	}

	
	public SyncModuleUlohyESO(SyncManager syncManager) {
		super(syncManager);
	}
	
	@Override
	protected String getModuleTitle() {
		return syncManager.getContext().getString(R.string.moduleUlohy);
	}
	@Override
	public String getModuleId() { 
		return MODULE_ID;
	}
}
