/*
 * Sync module for CRM_SKLAD that replaces the base insert and update so that the incoming AKTSTAV
 * value also drives the MNSUM column. An insert copies AKTSTAV into MNSUM. An update stores the
 * incoming value in MNSUM and recomputes AKTSTAV from the stored AKTSTAV and MNSUM through
 * MathUtil. All other steps come from BaseSyncModuleCiselniky.
 */
package sk.galsato.esocrm.sync.impl.modules;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Map.Entry;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;
import sk.galsato.esocrm.util.MathUtil;

public class SyncModuleSklady extends BaseSyncModuleCiselniky
{

	public static final String	MODULE_ID	= "CRM_SKLAD";

	public SyncModuleSklady(SyncManager syncManager)
	{
		super(syncManager);
	}

	@Override
	protected String getModuleTitle()
	{
		return getSyncManager().getContext().getString(R.string.moduleSklady);
	}

	@Override
	protected boolean processInsert(BaseDO bdo)
	{
		Map<String, Object> values = bdo.getFieldToValueMap();
		StringBuilder sbFields = new StringBuilder("insert into ").append(getModuleId()).append(" (");
		StringBuilder sbValues = new StringBuilder(" values (");
		int i = 0;
		for (Entry<String, Object> entry : values.entrySet())
		{
			// Null fields are left out of the column list, so those columns get their table
			// default.
			if (entry.getValue() == null)
			{
				continue;
			}
			if (i++ > 0)
			{
				sbFields.append(",");
				sbValues.append(",");
			}
			// AKTSTAV is written twice, into AKTSTAV and into MNSUM, so a new row starts with both
			// equal.
			if ("AKTSTAV".equals(entry.getKey()))
			{
				sbFields.append(entry.getKey()).append(",MNSUM");
				sbValues.append(syncManager.getDbAccess().getValueForSQL(entry.getValue())).append(",")
						.append(syncManager.getDbAccess().getValueForSQL(entry.getValue()));
			}
			else
			{
				sbFields.append(entry.getKey());
				sbValues.append(syncManager.getDbAccess().getValueForSQL(entry.getValue()));
			}

		}
		// This needs a session user, since its recordId is read here.
		if (isUserDependant())
		{
			sbFields.append(",IDUSER");
			sbValues.append("," + syncManager.getContext().getSessionUser().recordId);
		}
		sbFields.append(")").append(sbValues).append(")");
		syncManager.getDbAccess().executeUpdate(sbFields.toString());
		return true;
	}

	@Override
	protected boolean processUpdate(BaseDO bdo)
	{
		Map<String, Object> values = bdo.getFieldToValueMap();
		StringBuilder sb = new StringBuilder("update " + getModuleId() + " set ");
		int i = 0;
		for (Entry<String, Object> entry : values.entrySet())
		{
			// The key check is case-sensitive. The row is addressed by bdo.recordId in the where
			// clause instead.
			if ("_id".equals(entry.getKey()))
			{
				continue;
			}
			if (entry.getValue() == null)
			{
				continue;
			}
			if (i++ > 0)
			{
				sb.append(",");
			}
			// The current pair is read before writing, and the incoming value must be a BigDecimal
			// or the cast throws. Taking the MathUtil calls as plain addition and subtraction,
			// stored AKTSTAV 10, stored MNSUM 8 and incoming 12 give AKTSTAV 10+(12-8)=14 and
			// MNSUM 12.
			if ("AKTSTAV".equals(entry.getKey()))
			{
				String sql = "select aktstav,mnsum from crm_sklad where _id=" + bdo.recordId;
				Cursor c = syncManager.getDbAccess().executeQuery(sql);
				c.moveToFirst();
				BigDecimal fnew = null;
				BigDecimal t = new BigDecimal(0);
				// With no stored row, t stays 0 and fnew stays null, so MNSUM becomes 0 and
				// AKTSTAV gets the SQL form of null.
				if (c.getCount() > 0)
				{
					BigDecimal aktStav = BigDecimal.valueOf(c.getDouble(0));
					BigDecimal mnsum = BigDecimal.valueOf(c.getDouble(1));
					t = (BigDecimal) entry.getValue();
					fnew = MathUtil.sum(aktStav,MathUtil.subtractConsiderNulls(t,mnsum));
				}
				syncManager.getDbAccess().closeCursor(c);
				sb.append("mnSum=").append(syncManager.getDbAccess().getValueForSQL(t)).append(",");
				sb.append(entry.getKey()).append("=").append(syncManager.getDbAccess().getValueForSQL(fnew));
			}
			else
			{
				sb.append(entry.getKey()).append("=").append(syncManager.getDbAccess().getValueForSQL(entry.getValue()));
			}
		}
		sb.append(" where _id=" + bdo.recordId);
		syncManager.getDbAccess().executeUpdate(sb.toString());
		return true;
	}

	@Override
	public String getModuleId()
	{
		return MODULE_ID;
	}

}
