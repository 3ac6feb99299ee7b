/*
 * Sync module for CRM_USER that changes several base behaviors. It selects every row regardless of
 * session user and adds no IDUSER column. It turns deletes into ISACTIVE N and never overwrites
 * the user whose kod is ADMIN. It also appends EDEL to apkVersions.
 */
package sk.galsato.esocrm.sync.impl.modules;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModulePouzivatelia extends BaseSyncModuleCiselniky
{
	public static final String	MODULE_ID	= "CRM_USER";

	public SyncModulePouzivatelia(SyncManager syncManager)
	{
		super(syncManager);
	}

	@Override
	protected String getIdToSyncSQL(String table)
	{
		// There is no filter on user or status, so every CRM_USER row is taken, in _ID order.
		return "select _ID from " + table + " order by _ID";
	}

	@Override
	protected String getModuleTitle()
	{
		return getSyncManager().getContext().getString(R.string.moduleUsers);
	}

	@Override
	protected boolean isUserDependant()
	{
		return false;
	}

	@Override
	protected boolean processDelete(BaseDO bdo)
	{
		// This is a soft delete: the row stays and only ISACTIVE becomes N, and true is reported
		// as processed.
		String SQL = "update " + getModuleId() + " set ISACTIVE='N' where _ID=" + bdo.recordId;
		getSyncManager().getDbAccess().executeUpdate(SQL);
		return true;
	}

	@Override
	protected boolean processUpdate(BaseDO bdo)
	{
		UserDO userdo = (UserDO) bdo;
		if ("ADMIN".equals(userdo.kod))
		{
			return true; // nechceme to updatnut
		}
		return super.processUpdate(bdo);
	}

	protected String getLastSyncSQL()
	{
		Long lastSyncId = null;
		if (getSyncManager().getContext().getSessionUser() != null)
		{
			lastSyncId = getSyncManager().getContext().getSessionUser().recordId;
		}

		// always the epoch date
		String defaultUserId = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(0L);
		return defaultUserId;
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
