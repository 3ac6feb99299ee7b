/*
 * Exports monitored price records from CRM_MON_CENY to the server and records the outcome.
 * getSyncRequestData takes the pending ids from getIdToSync and builds one SyncRequest XML per
 * record with addRecordData, all through the shared xmlBuilder field. processDataObject then marks
 * each record E on success or F on error, logging errors to CRM_EXPORT_ERRORS. Because getIdToSync
 * selects F as well as N, failed records are sent again on the next run.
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

public class SyncModuleMonCen extends AbstractSyncModule {

	public static final String MODULE_ID = "CRM_MON_CENY";

	public SyncModuleMonCen(SyncManager sycnManager) {
		super(sycnManager);
	}

	@Override
	protected String getModuleTitle() {
		return this.syncManager.getContext().getString(R.string.moduleMonCen);
	}

	protected void addRecordData(final Long recId) {
		final DBAccess db = syncManager.getDbAccess();
		Cursor c = null;
		try {
			// The inner joins drop the record entirely if its IDMONITOR has no CRM_MONITOR row or
			// its ICI has no CRM_KPO row, so no MonCen element is written for it.
			c = db.executeQuery("select A._ID, A.IDMONITOR, A.ICI, B.KOD AS KPROD, A.CENA, A.DATUM, A.POZ, A.PBOL, A.PMPULT, A.PAKC, A.CPPOL, C._ID, B.SPEC from CRM_MON_CENY A JOIN CRM_MONITOR B ON B._ID=A.IDMONITOR JOIN CRM_KPO C ON C.ICI = A.ICI"
					+ " where A._ID=" + recId);
			while (c.moveToNext()) {
				xmlBuilder.startElement("MonCen");
				xmlBuilder.addElement("CRM_ID", c.getInt(0));
				xmlBuilder.addElement("IDMONITOR", c.getInt(1));
				xmlBuilder.addElement("ICI", c.getString(2));
				xmlBuilder.addElement("KPROD", c.getString(3));
				xmlBuilder.addElement("CENA", c.getDouble(4));
				xmlBuilder.addElement("DATUM", c.getString(5));
				xmlBuilder.addElement("POZ", c.getString(6));
				xmlBuilder.addElement("PBOL", c.getString(7));
				xmlBuilder.addElement("PMPULT", c.getString(8));
				xmlBuilder.addElement("PAKC", c.getString(9));
				xmlBuilder.addElement("CPPOL", c.getString(10));
				// C._ID is the id of the matching CRM_KPO row, sent as IDKPO.
				xmlBuilder.addElement("IDKPO", c.getString(11));
				xmlBuilder.addElement("SPEC", c.getString(12));
				xmlBuilder.endElement("MonCen");
			}
		} finally {
			db.close(c);
		}
	}

	private List<Long> getIdToSync() {
		List<Long> l = new ArrayList<Long>();
		Cursor c = null;
		try {
			// Both new (N) and failed (F) rows are queued, in ascending id order.
			c = syncManager.getDbAccess().executeQuery(
					"select _ID from "+getModuleId()+" where STS_EXP in ('F','N') order by _ID");
			while (c.moveToNext()) {
				l.add(c.getLong(0));
			}
		} finally {
			syncManager.getDbAccess().closeCursor(c);
		}
		return l;
	}

	@Override
	public SyncRequestData getSyncRequestData() {
		List<Long> idToSync = getIdToSync();
		SyncRequestData syncData = new SyncRequestData();
		for (Long recId : idToSync) {
			// The builder is a shared field, so it is reset for each record; each serialized
			// document covers a single id.
			xmlBuilder.reset();
			xmlBuilder.startElement("SyncRequest");
			xmlBuilder.addElement("User", this.syncManager.getContext()
					.getSessionUser().recordId);
			addRecordData(recId);
			xmlBuilder.endElement("SyncRequest");
			syncData.addXmlRequst(xmlBuilder.serialize());
		}
		return syncData;
	}

	@Override
	public void processDataObject(BaseDO dataObject) throws ProcessException {
		final DBAccess db = syncManager.getDbAccess();
		try {
			String state = "E";
			if (dataObject.isError()) {
				state = "F";
				ErrorDO error = (ErrorDO) dataObject;
				db.executeUpdate("insert into  CRM_EXPORT_ERRORS "
						+ "(idparent,idtzav,errcode,errmsg) values(" + dataObject.recordId
						+ ", '"+getModuleId()+"'," + db.getValueForSQL(error.errorCode) + ","
						+ db.getValueForSQL(error.errorMsg) + ")");
			}
			db.executeUpdate("update "+getModuleId()+" set STS_EXP='" + state
					+ "', stamp=datetime('now', 'localtime') where _id="
					+ dataObject.recordId);

		} finally {
			db.close();
		}
		if (dataObject.isError()) {
			throw new ProcessException((ErrorDO) dataObject);
		}
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}

}
