/*
 * Sync module keyed CRM_KPC that supplies only its key and a title from string resources,
 * inheriting every other step from BaseSyncModuleCiselniky.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModulePredCen extends BaseSyncModuleCiselniky
{
	public static final String	MODULE_ID	= "CRM_KPC";

	public SyncModulePredCen(SyncManager syncManager)
	{
		super(syncManager);
	}

	@Override
	protected String getModuleTitle()
	{
		return getSyncManager().getContext().getString(R.string.modulePredCen);
	}

	@Override
	public String getModuleId()
	{
		return MODULE_ID;
	}

}
