/*
 * Uploads images attached to EDEL_LODL rows, those with IDTZAV 'lodl_edel', through the inherited
 * request building and reply handling. addSupportData returns only two entries, so the inherited
 * addRecordData writes no IDOKR. Unlike the other image modules, ids given by the SyncManager are
 * read as EDEL_LODL ids and converted here into the ids of their pending images.
 */
package sk.galsato.esocrm.sync.impl.modules;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.util.StringUtil;

public class SyncModuleImagesEDEL2ESOLODL extends SyncModuleImagesCRM2ESO {
	public static final String MODULE_ID = "EDEL_IMAGES_LODL_UPDATE";

	public SyncModuleImagesEDEL2ESOLODL(SyncManager syncManager, Context context) {
		super(syncManager, context);
	}

	@Override
	protected String getModuleTitle() {
		return syncManager.getContext().getString(R.string.moduleImagesEdelLodl);
	}

	/**
	 * Returns the EDEL_LODL row's ESOID and the IDORG of the CRM_USER that owns it. It returns
	 * null when the row or its user is not found.
	 */
	protected Object[] addSupportData(long idp) {
		DBAccess dbAccess = syncManager.getDbAccess();
		Object[] result = null;
		Cursor cursor = dbAccess
				.executeQuery("SELECT A.ESOID, B.IDORG FROM EDEL_LODL A "
						+ "INNER JOIN CRM_USER B on B._ID = A.IDUSER "
						+ "WHERE A._ID = " + idp);
		try {
			if (cursor.moveToFirst()) {
				result = new Object[2];
				result[0] = cursor.getLong(0);
				result[1] = cursor.getLong(1);
			}
		} finally {
			dbAccess.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * For given ids such as 5 and 7, joined with "," by StringUtil.getList into the IN list, this
	 * returns the user's pending 'lodl_edel' image ids whose IDP is 5 or 7. This branch has no
	 * ORDER BY.
	 */
	protected List<Long> getIdToSync() {
		if (syncManager.getIdsToSync() != null && syncManager.getIdsToSync().size() > 0) {
			Cursor cursor = null;
			try {
				cursor = syncManager
						.getDbAccess()
						.executeQuery(
								"select A._ID " + " from CRM_IMAGES A "
										+ " inner join EDEL_LODL B on A.IDP = B._ID " + "    and A.IDTZAV = 'lodl_edel' "
										+ " where A.IDP in ("
										+ StringUtil.getList(syncManager.getIdsToSync(), ",", false) + ") "
										+ "\tand A.TO_SYNC = 'Y' and A.IDUSER = "
										+ syncManager.getContext().getSessionUser().recordId);
				List<Long> result = new LinkedList<Long>();
				if (cursor.moveToFirst()) {
					do {
						result.add(cursor.getLong(0));
					} while (cursor.moveToNext());
				}
				// The return happens inside try, and finally still closes the cursor before the
				// list reaches the caller.
				return result;
			} finally {
				syncManager.getDbAccess().closeCursor(cursor);
			}
		} else {
			// With no explicit selection, every pending 'lodl_edel' image of the user is taken in
			// _ID order. Unlike the CRM_DNES and CRM_OBJ variants, the parent needs no ESOID here.
			List<Long> result = new ArrayList<Long>();
			Cursor cursor = null;
			try {
				cursor = syncManager
						.getDbAccess()
						.executeQuery(
								" select A._ID " +
										" from CRM_IMAGES A " +
										" inner join EDEL_LODL B on A.IDP = B._ID " +
										"   and A.IDTZAV = 'lodl_edel' " +
										" where A.TO_SYNC = 'Y' and A.IDUSER = "
										+ syncManager.getContext().getSessionUser().recordId +
										" order by A._ID");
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
	}

	@Override
	public List<String> getApkVersion() {
		apkVersions.add("EDEL");
		return apkVersions;
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}

}
