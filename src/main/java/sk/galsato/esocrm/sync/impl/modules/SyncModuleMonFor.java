/*
 * Exports records of the CRM_FOR table under the module id CRM_MON_FOR. Ids in state N or F are
 * each wrapped in a SyncRequest XML built with the shared xmlBuilder. The server result sets
 * STS_EXP to E or F, and errors are logged to CRM_EXPORT_ERRORS and rethrown as ProcessException.
 * The table is named CRM_FOR in the SQL rather than taken from getModuleId, which returns a
 * different name.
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

public class SyncModuleMonFor extends AbstractSyncModule {

	public static final String MODULE_ID = "CRM_MON_FOR";

	public SyncModuleMonFor(SyncManager sycnManager) {
		super(sycnManager);
	}

	@Override
	protected String getModuleTitle() {
		return this.syncManager.getContext().getString(R.string.moduleMonFor);
	}

	protected void addRecordData(final Long recId)  {
		final DBAccess db = syncManager.getDbAccess();
		Cursor c = null;
		try {
			// The left joins keep the record even without a matching CRM_KPO or CRM_MONITOR row,
			// leaving those columns null. PCEN = 'N' sits in the join condition, so it limits
			// which monitor rows match instead of dropping the record. Several matching monitor
			// rows would each emit a MonFor element.
			c = db.executeQuery("select A._ID, A.ICI, A.KPROD, A.DTSTRET, A.PBOL, A.KODM, B._ID, C.SPEC from CRM_FOR A left join CRM_KPO B on B.ICI = A.ICI left join CRM_MONITOR C on A.KPROD=C.KOD AND C.PCEN = 'N'"
					+ " where A._ID=" + recId);
			while (c.moveToNext()) {
				xmlBuilder.startElement("MonFor");
				xmlBuilder.addElement("CRM_ID", c.getInt(0));
				xmlBuilder.addElement("ICI", c.getString(1));
				xmlBuilder.addElement("KPROD", c.getString(2));
				xmlBuilder.addElement("DATUM", c.getString(3));
				xmlBuilder.addElement("PBOL", c.getString(4));
				xmlBuilder.addElement("KODM", c.getString(5));
				xmlBuilder.addElement("IDKPO", c.getInt(6));
				xmlBuilder.addElement("SPEC", c.getString(7));
				xmlBuilder.endElement("MonFor");
			}
		} finally {
			db.close(c);
		}
	}

	private List<Long> getIdToSync() {
		List<Long> l = new ArrayList<Long>();
		Cursor c = null;
		try {
			c = syncManager.getDbAccess().executeQuery(
					"select _ID from CRM_FOR where STS_EXP in ('F','N') order by _ID");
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
			// The error row's idtzav is CRM_FOR, the table name, not MODULE_ID.
			if (dataObject.isError()) {
				state = "F";
				ErrorDO error = (ErrorDO) dataObject;
				db.executeUpdate("insert into  CRM_EXPORT_ERRORS "
						+ "(idparent,idtzav,errcode,errmsg) values(" + dataObject.recordId
						+ ", 'CRM_FOR'," + db.getValueForSQL(error.errorCode) + ","
						+ db.getValueForSQL(error.errorMsg) + ")");
			}
			db.executeUpdate("update CRM_FOR set STS_EXP='" + state
					+ "', stamp=datetime('now', 'localtime') where _id="
					+ dataObject.recordId);

		} finally {
			db.close();
		}
		// Thrown after the finally block, so the F state and the error row are written before the
		// caller sees the failure.
		if (dataObject.isError()) {
			throw new ProcessException((ErrorDO) dataObject);
		}
	}


	@Override
	public String getModuleId() {
		return MODULE_ID;
	}


}
