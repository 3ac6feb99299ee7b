/*
 * Sync module keyed CRM_KOS that inherits its work from BaseSyncModuleCiselniky. It adds only a
 * title from string resources and an extra EDEL entry, appended to the apkVersions list that the
 * base method fills.
 */
package sk.galsato.esocrm.sync.impl.modules;

import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleOsoby extends BaseSyncModuleCiselniky
{
	public static final String	MODULE_ID	= "CRM_KOS";

	public SyncModuleOsoby(SyncManager syncManager)
	{
		super(syncManager);
	}

	@Override
	protected String getModuleTitle()
	{
		return getSyncManager().getContext().getString(R.string.moduleOsoby);
	}

	@Override
	public List<String> getApkVersion()
	{
		super.getApkVersion();
		apkVersions.add("EDEL");
		return apkVersions;
	}

	@Override
	public String getModuleId()
	{
		return MODULE_ID;
	}

}
