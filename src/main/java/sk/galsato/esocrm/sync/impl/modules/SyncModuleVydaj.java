/*
 * Exports CRM_VYDAJ rows whose STS_EXP is 'N' or 'F' to the server, one XML SyncRequest per row in
 * ascending _ID order, and then records each reply. getSyncRequestData calls getIdToSync, then for
 * each id resets the shared xmlBuilder and has addRecordData write a Vydaj element.
 * processDataObject marks a row 'E' on success. On failure it marks the row 'F' and adds a
 * CRM_EXPORT_ERRORS entry, so failed rows are picked again on the next run.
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

public class SyncModuleVydaj extends AbstractSyncModule {

	public static final String MODULE_ID = "CRM_VYDAJ";

	public SyncModuleVydaj(SyncManager syncManager) {
		super(syncManager);
	}

	@Override
	protected String getModuleTitle() {
		return syncManager.getContext().getString(R.string.moduleVydaj);
	}

	/**
	 * Writes a Vydaj element with the row's columns into the document the caller has opened. The
	 * table name comes from getModuleId, and an id with no row writes nothing.
	 */
	protected void addRecordData(Long recordId){
		DBAccess dbAccess = syncManager.getDbAccess();
		Cursor cursor = null;
		try {
			cursor = dbAccess.executeQuery("select _ID, ICI, KPROD, KMJ, MN, DT, POZN from "+getModuleId() +" where _ID=" + recordId);
			while (cursor.moveToNext()) {
				xmlBuilder.startElement("Vydaj");
				xmlBuilder.addElement("CRM_ID", cursor.getInt(0));
				xmlBuilder.addElement("ICI", cursor.getString(1));
				xmlBuilder.addElement("KPROD", cursor.getString(2));
				xmlBuilder.addElement("KMJ", cursor.getString(3));
				xmlBuilder.addElement("MN", cursor.getDouble(4));
				xmlBuilder.addElement("DT", cursor.getString(5));
				xmlBuilder.addElement("POZN", cursor.getString(6));
				xmlBuilder.endElement("Vydaj");
			}
		} finally {
			dbAccess.close(cursor);
		}
	}
	
	private List<Long> getIdToSync() {
		List<Long> result = new ArrayList<Long>();
		Cursor cursor  = null;
		try {
			// Only 'N' and 'F' rows are sent. Rows that processDataObject has set to 'E' drop out,
			// so each successful row is exported once.
			cursor  = syncManager.getDbAccess().executeQuery(
					"select _ID from "+getModuleId()+" where STS_EXP in ('F','N') order by _ID");  
			while (cursor.moveToNext()) {
				result.add(cursor.getLong(0));
			}
		} finally {
			syncManager.getDbAccess().closeCursor(cursor);
		}
		return result;
	}
	
	public SyncRequestData getSyncRequestData() {
		List<Long> idToSync = getIdToSync();
		SyncRequestData syncRequestData = new SyncRequestData();
		// Ids always come from the table query here, and unlike the CRM_UNIVERSAL module no IdOrg
		// element is sent.
		for (Long recordId : idToSync) {
			xmlBuilder.reset();
			{
				xmlBuilder.startElement("SyncRequest");
				xmlBuilder.addElement("User", syncManager.getContext().getSessionUser().recordId);
				addRecordData(recordId);
				xmlBuilder.endElement("SyncRequest");
			}
			syncRequestData.addXmlRequst(xmlBuilder.serialize());
		}
		return syncRequestData;
	}
	
	
	@Override
	public void processDataObject(BaseDO dataObject) throws ProcessException {
		DBAccess dbAccess = syncManager.getDbAccess();
		try {
			// Success is the default; only an error reply turns the status into 'F'.
			String newStatus ="E";

			if (dataObject.isError()) {
				ErrorDO errorDO = (ErrorDO) dataObject;
				newStatus ="F";
				dbAccess.executeUpdate("insert into  CRM_EXPORT_ERRORS (idparent,idtzav,errcode,errmsg) values("
						+ dataObject.recordId+ ", '"+getModuleId()+"',"+ dbAccess.getValueForSQL( errorDO.errorCode) + ","+ dbAccess.getValueForSQL(errorDO.errorMsg) + ")");
			}

			dbAccess.executeUpdate("update "+getModuleId()+" set STS_EXP='" + newStatus +"', stamp=datetime('now', 'localtime') where _id=" 
					+ dataObject.recordId);

		} finally {
			dbAccess.close();
		}
		// The exception is thrown after the finally block, so the status update and the error row
		// are written first.
		if(dataObject.isError()){
			throw new ProcessException((ErrorDO)dataObject);
		}
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
}
