/*
 * Exports rows of CRM_UNIVERSAL to the server and records the server's replies. getSyncRequestData
 * picks the ids: it takes a list set on the sync manager, or else the session user's rows that are
 * not in state 'E'. For each id it builds one SyncRequest XML document through the shared
 * xmlBuilder, and addRecordData writes the row into that open document. processDataObject then
 * handles each reply: it logs errors into CRM_EXPORT_ERRORS, stores the new SYNC_STS and ESO_ID,
 * and turns errors into ProcessException.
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
import sk.galsato.esocrm.sync.dataobjects.UniversalDO;
import sk.galsato.esocrm.sync.impl.AbstractSyncModule;
import sk.galsato.esocrm.sync.impl.ProcessException;
import sk.galsato.esocrm.sync.impl.SyncRequestData;

public class SyncModuleUniversal extends AbstractSyncModule {

	public static final String MODULE_ID = "CRM_UNIVERSAL";
	
	
	public SyncModuleUniversal(SyncManager syncManager) {
		super(syncManager);
	}
	
	@Override
	protected String getModuleTitle() {
		return syncManager.getContext().getString(R.string.moduleDnes);
	}

	
	
	/**
	 * Appends a Universal element for the row with this id to the document the caller has already
	 * opened. A missing row, or one already in state 'E', writes nothing. The LEFT JOIN to
	 * CRM_USER supplies IDORG.
	 */
	protected void addRecordData(Long recordId){
		DBAccess dbAccess = syncManager.getDbAccess();
		Cursor cursor = null;
		try {
			String select = 
			"SELECT A._ID, A.IDUSER, A.IDTZAV, A.IDP, B.IDORG, A.STR1, A.STR2, A.STR3, A.STR4, A.INT1, A.INT2, A.INT3, A.INT4, A.DEC1, A.DEC2, A.DEC3, A.DEC4, A.STAMP ";
			select +="FROM CRM_UNIVERSAL A LEFT JOIN CRM_USER B ON B._ID = A.IDUSER ";
			select +=" WHERE A.SYNC_STS != 'E'";
			select += " AND A._ID="+recordId;

			cursor = dbAccess.executeQuery(select);
			while (cursor.moveToNext()) { 
				xmlBuilder.startElement("Universal");
				xmlBuilder.addElement("ID", cursor.getInt(0));
				xmlBuilder.addElement("IDUSER", cursor.getInt(1));
				// IDTZAV is kept as text because it decides which extra elements follow.
				String idtzav = cursor.getString( 2);
				xmlBuilder.addElement("IDTZAV",idtzav );
				xmlBuilder.addElement("IDP", cursor.getInt(3));
				xmlBuilder.addElement("IDORG", cursor.getInt(4));
				// STAMP is column 17, the last one in the select list.
				xmlBuilder.addElement("STAMP", cursor.getString(17));
				
				// Only KPOGPS rows carry a location: STR1 (column 5) as the address, DEC1 (column
				// 13) as longitude and DEC2 (column 14) as latitude.
				if("KPOGPS".equals(idtzav)){
					xmlBuilder.addElement("ADR", cursor.getString(5));
					xmlBuilder.addElement("LONGITUDE", cursor.getDouble(13));
					xmlBuilder.addElement("LATITUDE", cursor.getDouble(14));
				}
				
				xmlBuilder.endElement("Universal");
			}
		} finally {
			dbAccess.close(cursor);
		}
	}
	
	public SyncRequestData getSyncRequestData() {
		// A list set on the sync manager takes precedence; null means there is no such list, so
		// the module falls back to its own query. An empty list yields a request with no
		// documents.
		List<Long> idsToSync = getSyncManager().getIdsToSync();
		if (idsToSync==null) {
			idsToSync = getIdToSync();
		}
		SyncRequestData syncRequestData = new SyncRequestData();
		for (Long recordId : idsToSync) {
			// xmlBuilder is state shared by every record, so it is reset first; each record then
			// becomes its own serialized request rather than part of one batch.
			xmlBuilder.reset();
			{
				xmlBuilder.startElement("SyncRequest");
				xmlBuilder.addElement("User", syncManager.getContext().getSessionUser().recordId);
				// Unlike the CRM_VYDAJ module, this request also carries the session user's
				// organisation.
				xmlBuilder.addElement("IdOrg", syncManager.getContext().getSessionUser().idOrg);
				addRecordData(recordId);
				xmlBuilder.endElement("SyncRequest");
			}
			syncRequestData.addXmlRequst(xmlBuilder.serialize());
		}
		return syncRequestData;
	}
	
	/**
	 * Returns the ids of rows owned by the session user that are not yet in state 'E', in whatever
	 * order the query returns them.
	 */
	private List<Long> getIdToSync() {
		List<Long> result = new ArrayList<Long>();
		Cursor cursor  = null;
		try {
			cursor  = syncManager.getDbAccess().executeQuery("select _ID from CRM_UNIVERSAL where sync_sts != 'E' and iduser = "+syncManager.getContext().getSessionUser().recordId );
			while (cursor.moveToNext()) {
				result.add(cursor.getLong(0));
			}
		} finally {
			syncManager.getDbAccess().closeCursor(cursor);
		}
		return result;
	}

	
	@Override
	public void processDataObject(BaseDO dataObject) throws ProcessException {
		DBAccess dbAccess = syncManager.getDbAccess();
		try {
			if (dataObject.isError()) {
				ErrorDO errorDO = (ErrorDO) dataObject;
				dbAccess.executeUpdate("insert into  CRM_EXPORT_ERRORS (idparent,idtzav,errcode,errmsg) values("
						+ dataObject.recordId+ ", 'CRM_UNIVERSAL',"+ dbAccess.getValueForSQL( errorDO.errorCode) + ","+ dbAccess.getValueForSQL(errorDO.errorMsg) + ")");
			}
			// An error reply is an ErrorDO and sets 'F', which getIdToSync picks up again; a
			// UniversalDO brings the state the server gives.
			dbAccess.executeUpdate("update CRM_UNIVERSAL set SYNC_STS ='" + escapeSqlText(dataObject.isError() ? "F" : ((UniversalDO) dataObject).syncSts) + "', ESO_ID='" + escapeSqlText(dataObject.esoId) + "',stamp=datetime('now', 'localtime') where _id=" + dataObject.recordId);
		} finally{
			dbAccess.close();
		} 
		if(dataObject.isError()){
			throw new ProcessException((ErrorDO)dataObject);
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
	 * becomes it''s; a null value becomes the text "null".
	 */
	private static String escapeSqlText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
}
