/*
 * Exports CRM_DNES rows to the server, one request per row, and stores each row's result.
 * getSyncRequestData collects the ids still waiting, then writes each row into a separate
 * SyncRequest using the shared xmlBuilder, which is reset for every id. processDataObject writes
 * the returned ESO id and an export status back to the row. On an error it also logs the failure
 * to CRM_EXPORT_ERRORS and then throws ProcessException.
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

public class SyncModuleDnes extends AbstractSyncModule {

	public static final String MODULE_ID = "CRM_DNES";

	public SyncModuleDnes(SyncManager manager) {
		super(manager);
	}

	@Override
	protected String getModuleTitle() {
		return syncManager.getContext().getString(R.string.moduleDnes);
	}

	/**
	 * Appends to whatever xmlBuilder already holds, so the caller must open and close SyncRequest
	 * around it. Because of the inner join, a row whose ICI matches no CRM_KPO row produces no
	 * Dnes element at all.
	 */
	protected void addRecordData(Long recordId) {
		DBAccess dbAccess = syncManager.getDbAccess();
		Cursor cr = null;
		try {
			String sql = "SELECT A._ID, A.ICI, A.DATUM, A.MESTO, 'Dnesna trasa' AS PREDMET, 'U' AS STS, A.TYPTR, A.ZAC, A.KON, A.GPS, A.POZ, B._ID FROM CRM_DNES A INNER JOIN CRM_KPO B ON B.ICI = A.ICI WHERE A._ID="
					+ recordId;
			cr = dbAccess.executeQuery(sql);
			while (cr.moveToNext()) {
				xmlBuilder.startElement("Dnes");
				xmlBuilder.addElement("CRM_ID", cr.getInt(0));
				xmlBuilder.addElement("ICI", cr.getString(1));
				xmlBuilder.addElement("DATUM", cr.getString(2));
				xmlBuilder.addElement("MESTO", cr.getString(3));
				xmlBuilder.addElement("PREDMET", cr.getString(4));
				xmlBuilder.addElement("STS", cr.getString(5));
				xmlBuilder.addElement("TYPTR", cr.getString(6));
				xmlBuilder.addElement("ZAC", cr.getString(7));
				xmlBuilder.addElement("KON", cr.getString(8));
				xmlBuilder.addElement("GPS", cr.getString(9));
				xmlBuilder.addElement("POZ", cr.getString(10));
				// Column 11 is B._ID, the id of the matching CRM_KPO row, not of the CRM_DNES row.
				xmlBuilder.addElement("IDKPO", cr.getInt(11));
				xmlBuilder.endElement("Dnes");
			}
		} finally {
			dbAccess.close(cr);
		}
	}

	/**
	 * Picks rows marked F or N, or never exported (null), that have KON set, in ascending _ID
	 * order.
	 */
	private List<Long> getIdToSync() {
		List<Long> modules = new ArrayList<Long>();
		Cursor cr = null;
		try {
			cr = syncManager.getDbAccess().executeQuery(
					"select _ID from CRM_DNES where (STS_EXP in ('F','N') OR STS_EXP IS NULL) and KON is not null order by _ID");
			while (cr.moveToNext()) {
				modules.add(cr.getLong(0));
			}
		} finally {
			syncManager.getDbAccess().closeCursor(cr);
		}
		return modules;
	}

	@Override
	public SyncRequestData getSyncRequestData() {
		List<Long> modulesToProcess = getIdToSync();
		SyncRequestData data = new SyncRequestData();
		for (Long module : modulesToProcess) {
			xmlBuilder.reset();
			xmlBuilder.startElement("SyncRequest");
			xmlBuilder.addElement("User", syncManager.getContext().getSessionUser().recordId);
			addRecordData(module);
			xmlBuilder.endElement("SyncRequest");
			data.addXmlRequst(xmlBuilder.serialize());
		}
		return data;
	}

	@Override
	public void processDataObject(BaseDO dataObject) throws ProcessException {
		DBAccess dbAccess = syncManager.getDbAccess();
		try {
			// "E" marks success; "F" on error lets getIdToSync pick the row up again on the next
			// run.
			String sts = "E";
			if (dataObject.isError()) {
				ErrorDO edo = (ErrorDO) dataObject;
				sts = "F";
				String errSql = "insert into  CRM_EXPORT_ERRORS (idparent,idtzav,errcode,errmsg) "
						+ "values(" + dataObject.recordId + ", 'CRM_DNES'," + dbAccess.getValueForSQL(edo.errorCode) + ","
						+ dbAccess.getValueForSQL(edo.errorMsg) + ")";
				dbAccess.executeUpdate(errSql);
			}

			String sql = "update CRM_DNES set ID_ESO = " + dbAccess.getValueForSQL(dataObject.esoId) + ", STS_EXP='" + sts
					+ "', stamp=datetime('now', 'localtime') where _id=" + dataObject.recordId;
			dbAccess.executeUpdate(sql);
		} finally {
			dbAccess.close();
		}
		// Thrown only after the row has been marked F and the error logged, so that state is saved
		// before the caller sees the failure.
		if (dataObject.isError()) {
			throw new ProcessException((ErrorDO) dataObject);
		}
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}

}
