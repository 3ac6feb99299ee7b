/*
 * Declares the code-list sync module for the CRM_KPO table. BaseSyncModuleCiselniky does all the
 * sync work, and this class adds only the module id and the localized moduleZakaznici title.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleZakaznici extends BaseSyncModuleCiselniky {
	
	
	public static final String MODULE_ID = "CRM_KPO"; 




	public SyncModuleZakaznici(SyncManager syncManager) {
		super(syncManager);
	}
	
	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleZakaznici);		
	}
	@Override
	public String getModuleId() { 
		return MODULE_ID;
	}
}
