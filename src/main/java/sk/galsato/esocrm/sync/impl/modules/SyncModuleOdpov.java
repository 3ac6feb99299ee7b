/*
 * Exports locally recorded answers to the server and records the outcome. getSyncRequestData
 * collects the ids of CRM_ANSWERS rows whose STS_EXP is F or N, then builds one SyncRequest XML
 * document per id through the shared xmlBuilder, which addRecordData fills. processDataObject
 * handles each server reply: on success it marks the row E, and on failure it marks it F and logs
 * a row in CRM_EXPORT_ERRORS, so failed rows match the next getIdToSync query again.
 */
package sk.galsato.esocrm.sync.impl.modules;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.ErrorDO;
import sk.galsato.esocrm.sync.impl.AbstractSyncModule;
import sk.galsato.esocrm.sync.impl.ProcessException;
import sk.galsato.esocrm.sync.impl.SyncRequestData;

public class SyncModuleOdpov extends AbstractSyncModule
{
	public static final String	MODULE_ID	= "CRM_ANSWERS";

	public SyncModuleOdpov(SyncManager syncManager)
	{
		super(syncManager);
	}

	@Override
	protected String getModuleTitle()
	{
		return syncManager.getContext().getString(R.string.moduleOdpov);
	}

	protected void addRecordData(Long dataId)
	{
		DBAccess dbAccess = syncManager.getDbAccess();
		Cursor cursor = null;
		try
		{
			// Both joins are inner joins. The answer is exported only if its IDQ matches a
			// CRM_QUESTIONS row, whose IDS is sent as IDCRMAN, and its ICI matches a CRM_KPO row,
			// whose _ID is sent as IDKPO. If either match is missing, nothing is written.
			String SQL = "select A._ID, B.IDS AS IDCRMAN, A.IDQ, A.ICI, A.DTSTRET, A.ANSWER, C._ID from "
					+ MODULE_ID
					+ " A JOIN CRM_QUESTIONS B ON B._ID=A.IDQ JOIN CRM_KPO C ON C.ICI = A.ICI where A._ID=" + dataId;

			cursor = dbAccess.executeQuery(SQL);
			// This is a loop rather than a single read, so if several CRM_KPO rows share the ICI,
			// each one produces its own Odpov element for the same answer.
			while (cursor.moveToNext())
			{
				xmlBuilder.startElement("Odpov");
				xmlBuilder.addElement("CRM_ID", Integer.valueOf(cursor.getInt(0)));
				xmlBuilder.addElement("IDCRMAN", Integer.valueOf(cursor.getInt(1)));
				xmlBuilder.addElement("IDQ", Integer.valueOf(cursor.getInt(2)));
				xmlBuilder.addElement("ICI", cursor.getString(3));
				xmlBuilder.addElement("DATUM", cursor.getString(4));
				xmlBuilder.addElement("ANSWER", cursor.getString(5));
				xmlBuilder.addElement("IDKPO", Integer.valueOf(cursor.getInt(6)));
				xmlBuilder.endElement("Odpov");
			}
		}
		finally
		{
			dbAccess.close(cursor);
		}
	}

	private List<Long> getIdToSync()
	{

		List<Long> ret = new ArrayList<Long>();
		Cursor cursor = null;
		try
		{
			DBAccess dbAccess = syncManager.getDbAccess();
			String SQL = "select _ID from " + MODULE_ID + " where STS_EXP in ('F','N') order by _ID";
			cursor = dbAccess.executeQuery(SQL);
			while (cursor.moveToNext())
			{
				ret.add(cursor.getLong(0));
			}
		}
		finally
		{
			syncManager.getDbAccess().closeCursor(cursor);
		}
		return ret;
	}

	@Override
	public SyncRequestData getSyncRequestData()
	{
		List<Long> idToSync = getIdToSync();
		SyncRequestData ret = new SyncRequestData();
		for (Long id : idToSync)
		{
			// The reset is needed on every id because xmlBuilder is shared module state. Without
			// it, each request would also carry the earlier records.
			xmlBuilder.reset();
			xmlBuilder.startElement("SyncRequest");
			xmlBuilder.addElement("User", syncManager.getContext().getSessionUser().recordId);

			addRecordData(id);

			xmlBuilder.endElement("SyncRequest");
			ret.addXmlRequst(xmlBuilder.serialize());
		}

		return ret;
	}

	@Override
	public void processDataObject(BaseDO bdo) throws ProcessException
	{
		// The status starts as E for a successful reply; an error reply switches it to F before
		// the single update below.
		String STS_EXP = "E";

		DBAccess dbAccess = syncManager.getDbAccess();
		try
		{

			if (bdo.isError())
			{
				STS_EXP = "F";
				ErrorDO edo = (ErrorDO) bdo;

				String SQL = "insert into  CRM_EXPORT_ERRORS (idparent,idtzav,errcode,errmsg) values(" + bdo.recordId
						+ ", '" + MODULE_ID + "'," + dbAccess.getValueForSQL(edo.errorCode) + ","
						+ dbAccess.getValueForSQL(edo.errorMsg) + ")";

				dbAccess.executeUpdate(SQL);
			}
			dbAccess.executeUpdate("update " + MODULE_ID + " set STS_EXP='" + STS_EXP
					+ "', stamp=datetime('now', 'localtime') where _id=" + bdo.recordId);
		}
		finally
		{
			dbAccess.close();
		}
	}

	@Override
	public String getModuleId()
	{
		return MODULE_ID;
	}

}
