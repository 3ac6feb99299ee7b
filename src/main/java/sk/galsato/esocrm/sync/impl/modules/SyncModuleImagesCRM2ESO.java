/*
 * Uploads image files attached to CRM_DNES records, one SyncRequest per CRM_IMAGES row.
 * getIdToSync picks the image ids, and getSyncRequestData wraps each one in a request built in the
 * shared xmlBuilder. addRecordData fills an Image element from the row, the parent ids from
 * addSupportData and the encoded file content. processDataObject stores the server's eso_id and
 * marks the image 'S', or writes an error row. Subclasses keep this flow and override
 * addSupportData and getIdToSync to attach images to other parent tables.
 */
package sk.galsato.esocrm.sync.impl.modules;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.ErrorDO;
import sk.galsato.esocrm.sync.dataobjects.ImageDO;
import sk.galsato.esocrm.sync.impl.AbstractSyncModule;
import sk.galsato.esocrm.sync.impl.ProcessException;
import sk.galsato.esocrm.sync.impl.SyncRequestData;
import sk.galsato.esocrm.util.Util;

public class SyncModuleImagesCRM2ESO extends AbstractSyncModule {
	public static final String MODULE_ID = "CRM_IMAGES_UPDATE";
	/**
	 * Used only by Util.encodeImage. It is kept apart from syncManager.getContext(), which
	 * supplies the session user and strings.
	 */
	private Context context;

	public SyncModuleImagesCRM2ESO(SyncManager syncManager, Context context) {
		super(syncManager);
		this.context = context;
	}

	@Override
	protected String getModuleTitle() {
		return syncManager.getContext().getString(R.string.moduleImages);
	}

	/**
	 * If the image row is missing or addSupportData returns null, no Image element is written and
	 * the request carries only its User element. Any exception while building is caught and
	 * logged, so it does not propagate and getSyncRequestData still serializes the request.
	 */
	protected void addRecordData(Long id) {
		DBAccess dbAccess = syncManager.getDbAccess();
		Cursor cursor = null;
		try {
			cursor = dbAccess
					.executeQuery("select _id, idtzav, idp, naz, path, size from CRM_IMAGES where _id="
							+ id);
			if (cursor.moveToFirst()) {
				// Column 2 is idp, the id of the parent record, which addSupportData uses to find
				// the parent's server-side ids.
				Object[] support = addSupportData(cursor.getLong(2));
				if (support != null) {
					xmlBuilder.startElement("Image");
					xmlBuilder.addElement("USER", getSyncManager().getContext()
							.getSessionUser().recordId);
					xmlBuilder.addElement("CRM_ID", cursor.getLong(0));
					xmlBuilder.addElement("IDTZAV", cursor.getString(1));
					xmlBuilder.addElement("NAZ", cursor.getString(3));
					xmlBuilder.addElement("PATH", cursor.getString(4));
					xmlBuilder.addElement("SIZE", cursor.getLong(5));
					xmlBuilder.addElement("IDP", support[0]);
					xmlBuilder.addElement("IDORG", support[1]);
					// This version of addSupportData always returns three entries. The EDEL_LODL
					// subclass returns two, and then IDOKR is left out.
					if (support.length > 2) {
						xmlBuilder.addElement("IDOKR", support[2]);
					}

					// The content is produced by Util.encodeImage from the image's _id and the
					// stored context.
					xmlBuilder.addElement("CONTENT",
							Util.encodeImage(cursor.getLong(0), context));
					xmlBuilder.endElement("Image");
				}
			}
		} catch (Exception e) {
			Log.i(getModuleId(), "Error durring xml create");
		} finally {
			dbAccess.closeCursor(cursor);
		}
	}

	/**
	 * Returns the ID_ESO of the CRM_DNES row with the IDORG and IDKOZ of the CRM_KPO row sharing
	 * its ICI. It returns null when the join finds no row, and reads only the first row.
	 */
	protected Object[] addSupportData(long idp) {
		DBAccess dbAccess = syncManager.getDbAccess();
		Object[] result = null;
		Cursor cursor = null;
		try {
			cursor = dbAccess.executeQuery("SELECT A.ID_ESO, B.IDORG, B.IDKOZ FROM CRM_DNES A "
					+ "INNER JOIN CRM_KPO B ON B.ICI = A.ICI WHERE A._ID = " + idp);
			if (cursor.moveToFirst()) {
				result = new Object[3];
				result[0] = cursor.getLong(0);
				result[1] = cursor.getLong(1);
				result[2] = cursor.getLong(2);
			}
		} finally {
			dbAccess.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * A non-null, non-empty list from the SyncManager is used as is. A null or empty one falls
	 * through to the query. The query selects the user's images with TO_SYNC 'Y' and IDTZAV 'dnes'
	 * whose CRM_DNES parent already has an ID_ESO, so images of parents without one stay
	 * unselected.
	 */
	protected List<Long> getIdToSync() {
		if (syncManager.getIdsToSync() != null
				&& syncManager.getIdsToSync().size() > 0) {
			return syncManager.getIdsToSync();
		}
		List<Long> result = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			cursor = syncManager
					.getDbAccess()
					.executeQuery(" SELECT A._ID " + " FROM CRM_IMAGES A "
							+ " INNER JOIN CRM_DNES B ON A.IDP = B._ID AND A.IDTZAV = 'dnes' "
							+ " AND B.ID_ESO IS NOT NULL "
							+ " WHERE A.TO_SYNC='Y' AND A.IDUSER="
							+ syncManager.getContext().getSessionUser().recordId
							+ " "
							+ "ORDER BY A._ID");
			// The do-while follows moveToFirst, so every row is read once, and an empty result
			// gives an empty list.
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor.getLong(0));
				} while (cursor.moveToNext());
			}
		} finally {
			syncManager.getDbAccess().closeCursor(cursor);
		}
		return result;
	}

	@Override
	public SyncRequestData getSyncRequestData() {
		List<Long> ids = getIdToSync();
		SyncRequestData result = new SyncRequestData();
		for (Long id : ids) {
			xmlBuilder.reset();
			xmlBuilder.startElement("SyncRequest");
			xmlBuilder.addElement("User", syncManager.getContext().getSessionUser().recordId);
			addRecordData(id);
			xmlBuilder.endElement("SyncRequest");
			result.addXmlRequst(xmlBuilder.serialize());
		}
		return result;

	}

	@Override
	public void processDataObject(BaseDO baseDO) throws ProcessException {
		DBAccess dbAccess = syncManager.getDbAccess();
		try {
			// Error replies are logged with idtzav 'CRM_IMAGES' and no exception is thrown.
			// TO_SYNC is left unchanged, so the image still matches the 'Y' selection on the next
			// run.
			if (baseDO.isError()) {
				ErrorDO errorDO = (ErrorDO) baseDO;
				dbAccess.executeUpdate(new StringBuilder()
						.append("insert into  CRM_EXPORT_ERRORS")
						.append(" (idparent,idtzav,errcode,errmsg) values")
						.append("(")
						.append(baseDO.recordId)
						.append(", 'CRM_IMAGES',")
						.append(dbAccess.getValueForSQL(errorDO.errorCode))
						.append(",")
						.append(dbAccess.getValueForSQL(errorDO.errorMsg))
						.append(")").toString());
			} else {
				// A successful reply stores eso_id and sets TO_SYNC to 'S'. That removes the image
				// from the TO_SYNC 'Y' selection in getIdToSync.
				ImageDO responseDO = (ImageDO) baseDO;
				dbAccess.executeUpdate("update CRM_IMAGES "
						+ "set eso_id="
						+ responseDO.eso_id
						+ " "
						+ ",stamp=datetime('now', 'localtime') "
						+ " ,TO_SYNC='S' "
						+ "where _id=" + baseDO.recordId);
			}
		} finally {
			dbAccess.close();
		}
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}
}
