/*
 * Sends task records from CRM_ULOHY_UPDATE to the server and writes the replies back into
 * CRM_ULOHY. getSyncRequestData takes ids from the SyncManager's explicit list when it has any,
 * otherwise every row of the session user. It builds one SyncRequest XML per id through the shared
 * xmlBuilder and addRecordData. processDataObject then either logs the error under CRM_ULOHY and
 * sets TO_SYNC to Y, or stores the returned eso_id, a fresh stamp and TO_SYNC N. Reading and
 * writing use different tables, and the reply's recordId serves as the CRM_ULOHY _id.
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
import sk.galsato.esocrm.sync.dataobjects.UlohyDO;
import sk.galsato.esocrm.sync.impl.AbstractSyncModule;
import sk.galsato.esocrm.sync.impl.ProcessException;
import sk.galsato.esocrm.sync.impl.SyncRequestData;

public class SyncModuleUlohyCRM extends AbstractSyncModule
{

	public static final String	MODULE_ID	= "CRM_ULOHY_UPDATE";

	public SyncModuleUlohyCRM(SyncManager syncManager)
	{
		super(syncManager);
	}

	@Override
	protected String getModuleTitle()
	{
		return syncManager.getContext().getString(R.string.moduleUlohy);
	}

	protected void addRecordData(Long dataId)
	{
		DBAccess dbAccess = syncManager.getDbAccess();
		// The outer Ulohy element is opened before the query, so an id with no row still yields an
		// empty Ulohy element. A found row is nested one level deeper, inside a second Ulohy
		// element.
		xmlBuilder.startElement("Ulohy");
		Cursor cursor = null;
		try
		{
			String sql = "select _id, sts, typ, idkpo, idkoszad, zadprz, zadmno, zadneev,  idkosries, riesmno, "
					+ "riesprz, riesneev, popis, dtzad, dtpoz, dtukon, stamp, "
					+ " idstret, eso_id, ppopis from CRM_ULOHY_UPDATE where _id=" + dataId;

			cursor = dbAccess.executeQuery(sql);
			if (cursor.moveToFirst())
			{
				xmlBuilder.startElement("Ulohy");
				
				xmlBuilder.addElement("CRM_ID", cursor.getLong(0));
				xmlBuilder.addElement("STS", cursor.getString(1));
				xmlBuilder.addElement("TYP", cursor.getString(2));
				xmlBuilder.addElement("IDKPO", cursor.getLong(3));
				xmlBuilder.addElement("IDKOSZAD", cursor.getLong(4));
				xmlBuilder.addElement("ZADPRZ", cursor.getString(5));
				xmlBuilder.addElement("ZADMNO", cursor.getString(6));
				xmlBuilder.addElement("ZADNEEV", cursor.getString(7));
				xmlBuilder.addElement("IDKOSRIES", cursor.getLong(8));
				xmlBuilder.addElement("RIESMNO", cursor.getString(9));
				xmlBuilder.addElement("RIESPRZ", cursor.getString(10));
				xmlBuilder.addElement("RIESNEEV", cursor.getString(11));
				xmlBuilder.addElement("POPIS", cursor.getString(12));
				xmlBuilder.addElement("DTZAD", cursor.getString(13));
				xmlBuilder.addElement("DTPOZ", cursor.getString(14));
				xmlBuilder.addElement("DTUKON", cursor.getString(15));
				xmlBuilder.addElement("STAMP", cursor.getString(16));
				xmlBuilder.addElement("IDSTRET", cursor.getLong(17));
				xmlBuilder.addElement("ESO_ID", cursor.getLong(18));
				xmlBuilder.addElement("PPOPIS", cursor.getString(19));
				xmlBuilder.endElement("Ulohy");
			}

		}
		finally
		{
			dbAccess.closeCursor(cursor);
		}
		xmlBuilder.endElement("Ulohy");
	}

	private List<Long> getIdToSync()
	{
		// A non-empty id list on the SyncManager takes precedence and is returned as it is,
		// without checking that the ids exist in the table.
		if (syncManager.getIdsToSync() != null && syncManager.getIdsToSync().size() > 0)
			return syncManager.getIdsToSync();
		List<Long> ret = new ArrayList<Long>();
		Cursor cursor = null;
		try
		{
			DBAccess dbAccess = syncManager.getDbAccess();
			// This requires a session user; rows are limited to its recordId, in _ID order.
			String sql = "select _ID from " + MODULE_ID + " where idUser=" + syncManager.getContext().getSessionUser().recordId
					+ " order by _ID";
			cursor = dbAccess.executeQuery(sql);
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
			// The reset is needed on every id because xmlBuilder is shared module state. Each id
			// becomes its own request document.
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
		DBAccess dbAccess = syncManager.getDbAccess();
		try
		{
			String SQL;
			if (bdo.isError())
			{
				ErrorDO edo = (ErrorDO) bdo;

				// The error row is filed under CRM_ULOHY, the table the reply is written to, not
				// under MODULE_ID.
				SQL = "insert into  CRM_EXPORT_ERRORS (idparent,idtzav,errcode,errmsg) values(" + bdo.recordId + ", '"
						+ "CRM_ULOHY" + "'," + dbAccess.getValueForSQL(edo.errorCode) + ","
						+ dbAccess.getValueForSQL(edo.errorMsg) + ")";

				dbAccess.executeUpdate(SQL);
				// After a failed send, TO_SYNC is set to Y; after a successful one, the else
				// branch sets it to N.
				dbAccess.executeUpdate("UPDATE CRM_ULOHY SET TO_SYNC='Y' WHERE _ID=" + bdo.recordId);
			}
			else
			{
				// A non-error reply must be an UlohyDO or the cast throws. Its eso_id is written
				// into the CRM_ULOHY row.
				SQL = "update CRM_ULOHY set eso_id=" + ((UlohyDO) bdo).eso_id
						+ " ,stamp=datetime('now', 'localtime') "
						+ " ,TO_SYNC='N' where _id=" + bdo.recordId;
				dbAccess.executeUpdate(SQL);
			}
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
