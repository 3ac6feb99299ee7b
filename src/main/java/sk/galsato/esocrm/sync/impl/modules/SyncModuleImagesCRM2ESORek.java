/*
 * Uploads images attached to CRM_OBJP rows, those with IDTZAV 'rekp', through the inherited
 * request building and reply handling. Only the parent lookup in addSupportData, the id selection
 * in getIdToSync, the title and the module id differ from the CRM_DNES version.
 */
package sk.galsato.esocrm.sync.impl.modules;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.SyncManager;

public class SyncModuleImagesCRM2ESORek extends SyncModuleImagesCRM2ESO {
	public static final String MODULE_ID = "CRM_IMAGES_REK_UPDATE";

	public SyncModuleImagesCRM2ESORek(SyncManager syncManager, Context context) {
		super(syncManager, context);
	}

	@Override
	protected String getModuleTitle() {
		return syncManager.getContext().getString(R.string.moduleImagesRek);
	}

	/**
	 * Here idp is a CRM_OBJP _ID. ID_ESO comes from its CRM_OBJ parent, and IDORG and IDKOZ come
	 * from the CRM_KPO row sharing that parent's ICI. The result is null when either join finds no
	 * row, and the cursor is closed in finally.
	 */
	protected Object[] addSupportData(long idp) {
		DBAccess dbAccess = syncManager.getDbAccess();
		Object[] result = null;
		Cursor cursor = dbAccess
				.executeQuery("SELECT A.ID_ESO, C.IDORG, C.IDKOZ FROM CRM_OBJ A "
						+ "INNER JOIN CRM_OBJP B on B.IDOBJ = A._ID "
						+ "INNER JOIN CRM_KPO C ON C.ICI = A.ICI "
						+ "WHERE B._ID = " + idp);
		try {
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
	 * Explicit ids from the SyncManager take priority as in the parent class. Otherwise an image
	 * qualifies only when its CRM_OBJ parent already has an ID_ESO.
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
					.executeQuery(
							" select A._ID "
									+ " from CRM_IMAGES A "
									+ " inner join CRM_OBJP B on A.IDP = B._ID and A.IDTZAV = 'rekp' "
									+ " inner join CRM_OBJ C on C._ID = B.IDOBJ and C.ID_ESO is not null "
									+ " where A.TO_SYNC = 'Y' and A.IDUSER = "
									+ syncManager.getContext().getSessionUser().recordId
									+ " order by A._ID");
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
	public String getModuleId() {
		return MODULE_ID;
	}

}
