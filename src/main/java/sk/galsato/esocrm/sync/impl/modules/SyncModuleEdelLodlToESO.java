/*
 * Sends EDEL_LODL records to the server and records the outcome of each reply locally.
 * getSyncRequestData takes the ids the SyncManager supplies, or the approved rows found by
 * getIdToSync when it supplies none, and builds one SyncRequest XML document per id in the shared
 * xmlBuilder. addRecordData writes a Header from the EDEL_LODL row and the session user, then an
 * Items list from the EDEL_LODLP rows linked through the header's ESOID. processDataObject turns
 * each reply into a SYNCHSTS letter and writes error rows to CRM_EXPORT_ERRORS. It then raises a
 * ProcessException for any error that is not a duplicate.
 */
package sk.galsato.esocrm.sync.impl.modules;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.detail.impl.Detlodledel;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.ErrorDO;
import sk.galsato.esocrm.sync.impl.AbstractSyncModule;
import sk.galsato.esocrm.sync.impl.ProcessException;
import sk.galsato.esocrm.sync.impl.SyncRequestData;
import sk.galsato.esocrm.util.Util;

public class SyncModuleEdelLodlToESO extends AbstractSyncModule {
	public static final String MODULE_ID = "EDEL_LODL_TO_ESO";

	public SyncModuleEdelLodlToESO(SyncManager syncManager) {
		super(syncManager);
	}

	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleEdelLodlToEso);
	}

	@Override
	public List<String> getApkVersion() {
		// Adds "EDEL" to the inherited apkVersions list and returns that same field rather than a
		// new list.
		apkVersions.add("EDEL");
		return apkVersions;
	}

	@Override
	public SyncRequestData getSyncRequestData() {
		// Only a null list switches to the local query. An empty list from the SyncManager is
		// kept, so the loop runs zero times and the result holds no requests.
		List<Long> ids = getSyncManager().getIdsToSync();
		if (ids == null) {
			ids = getIdToSync();
		}
		SyncRequestData result = new SyncRequestData();
		for (Long id : ids) {
			// The builder is module state shared by every id, so it is reset here. Each id gives
			// its own serialized request, so three ids give three XML strings.
			xmlBuilder.reset();
			xmlBuilder.startElement("SyncRequest");
			xmlBuilder.addElement("User", syncManager.getContext().getSessionUser().recordId);
			addRecordData(id);
			xmlBuilder.endElement("SyncRequest");
			result.addXmlRequst(xmlBuilder.serialize());
		}
		return result;
	}

	/**
	 * Returns the _ID of every EDEL_LODL row whose STSEXPD equals Detlodledel.STS_EXPD_APPROVED,
	 * in ascending _ID order. The constant is put in quotes inside the IN list, and the cursor is
	 * closed in finally even if reading fails.
	 */
	private List<Long> getIdToSync() {
		List<Long> result = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			cursor = syncManager.getDbAccess().executeQuery(
					"select _ID from EDEL_LODL where STSEXPD in ('" + Detlodledel.STS_EXPD_APPROVED + "') order by _ID");
			while (cursor.moveToNext()) {
				result.add(cursor.getLong(0));
			}
		} finally {
			syncManager.getDbAccess().closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Must run between the start and end of SyncRequest, since it opens and closes its own
	 * EdelLodl element. esoId is declared outside the first try because the second query filters
	 * items by it.
	 */
	private void addRecordData(Long id) {
		DBAccess dbAccess = syncManager.getDbAccess();
		xmlBuilder.startElement("EdelLodl");
		Cursor cursor = null;
		Integer esoId = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select ").append("   A._ID,").append("    A.DOK,").append("    A.DRD,").append("    A.ESOID,")
					.append("    A.OPERATION,").append("    A.ISFAKTURA,").append("    A.ISNAVRATKA,").append("    A.APPROVALKOS")
					.append(" from EDEL_LODL A").append(" where A._id=").append(id);
			cursor = dbAccess.executeQuery(sql.toString());

			Integer crmId = null;
			String dok = null;
			String drd = null;
			String operation = null;
			String isFaktura = null;
			String isNavratka = null;
			Integer approvalKos = null;
			// Only the first row is read. If no row matches, every local stays null and the Header
			// is still written with those nulls.
			if (cursor.moveToFirst()) {
				crmId = cursor.getInt(0);
				dok = cursor.getString(1);
				drd = cursor.getString(2);
				esoId = cursor.getInt(3);
				operation = cursor.getString(4);
				isFaktura = cursor.getString(5);
				isNavratka = cursor.getString(6);
				approvalKos = cursor.getInt(7);
			}

			xmlBuilder.startElement("Header");
			xmlBuilder.addElement("CRMID", crmId);
			// KOSKOD and IDORG come from the session user, not from the EDEL_LODL row.
			xmlBuilder.addElement("KOSKOD", syncManager.getContext().getSessionUser().kod);
			xmlBuilder.addElement("DOK", dok);
			xmlBuilder.addElement("DRD", drd);
			xmlBuilder.addElement("IDORG", syncManager.getContext().getSessionUser().idOrg);
			xmlBuilder.addElement("ESOID", esoId);
			xmlBuilder.addElement("OPERATION", operation);
			xmlBuilder.addElement("IS_FAKTURA", isFaktura);
			xmlBuilder.addElement("IS_NAVRATKA", isNavratka);
			xmlBuilder.addElement("APPROVAL_KOS", approvalKos);
			xmlBuilder.endElement("Header");
		} finally {
			dbAccess.closeCursor(cursor);
		}

		try {
			StringBuilder sql = new StringBuilder();
			// Items are matched on IDLODL equal to the header's ESOID rather than its _ID, so the
			// item list depends on the esoId read above.
			sql.append("select").append("   A._ID,").append("   A.MNMJ,").append("   A.MNMJSKU,").append("   A.POZ,")
					.append("   A.KREK,").append("   A.ESOID").append(" from EDEL_LODLP A").append(" where A.IDLODL = ").append(esoId);
			cursor = dbAccess.executeQuery(sql.toString());
			xmlBuilder.startElement("Items");
			while (cursor.moveToNext()) {
				xmlBuilder.startElement("Item");
				xmlBuilder.addElement("LODLP_CRMID", cursor.getInt(0));
				// MNMJ and MNMJSKU are read as text and converted with Util.stringToBigDecimal
				// before they go into the XML.
				xmlBuilder.addElement("LODLP_MNMJ", Util.stringToBigDecimal(cursor.getString(1)));
				xmlBuilder.addElement("LODLP_MNMJSKU", Util.stringToBigDecimal(cursor.getString(2)));
				xmlBuilder.addElement("LODLP_POZ", cursor.getString(3));
				xmlBuilder.addElement("LODLP_KREK", cursor.getString(4));
				xmlBuilder.addElement("LODLP_ESOID", cursor.getInt(5));
				xmlBuilder.endElement("Item");
			}
			xmlBuilder.endElement("Items");
		} finally {
			dbAccess.close(cursor);
		}
		xmlBuilder.endElement("EdelLodl");
	}

	@Override
	public void processDataObject(BaseDO baseDO) throws ProcessException {
		DBAccess dbAccess = syncManager.getDbAccess();
		try {
			// The reply's esoId is used as the key of the status update, so the row is found by
			// ESOID rather than by _ID. An error reply is an ErrorDO, not an EdelLodlSyncResponseDO.
			Long crmId = baseDO.esoId;
			// "E" marks an accepted reply. The duplicate check runs first, so a reply that is both
			// a duplicate and an error gets "D", writes no error row and throws nothing.
			String so = "E";
			if (baseDO.isDuplicate()) {
				so = "D";
			} else if (baseDO.isError()) {
				so = "F";
				ErrorDO errorDO = (ErrorDO) baseDO;
				// idparent is the reply's recordId and idtzav is the fixed 'EDEL_LODL'. The error
				// code and message pass through getValueForSQL before they are placed in the SQL
				// text.
				dbAccess.executeUpdate(new StringBuilder().append("insert into  CRM_EXPORT_ERRORS").append(" (idparent,idtzav,errcode,errmsg) values").append("(")
						.append(baseDO.recordId).append(",  'EDEL_LODL', ").append(dbAccess.getValueForSQL(errorDO.errorCode))
						.append(",")
						.append(dbAccess.getValueForSQL(errorDO.errorMsg))
						.append(")")
						.toString());
			}

			StringBuilder sql = new StringBuilder();
			// STAMP is set to the device's local time through SQLite's datetime('now',
			// 'localtime').
			sql.append("update EDEL_LODL").append(" set  SYNCHSTS = '").append(so)
					.append("'").append(" , STAMP = datetime('now', 'localtime') where esoId = ")
					.append(crmId);
			dbAccess.executeUpdate(sql.toString());
		} finally {
			// The finally block runs before the exception below is thrown, so the database is
			// closed on both paths.
			dbAccess.close();
		}
		// Thrown after the error row is written, so the sync stops with the server's message.
		if (baseDO.isError() && !baseDO.isDuplicate()) {
			throw new ProcessException((ErrorDO) baseDO);
		}
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
}
