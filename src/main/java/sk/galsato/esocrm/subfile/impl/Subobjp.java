/*
 * Hides delete, update and insert when the checked CRM_OBJ row has STS_EXP E. It also resolves the
 * :KPC: custom parameter to a quoted KPC value through joins from CRM_OBJP to CRM_KPO.
 */
package sk.galsato.esocrm.subfile.impl;

import android.database.Cursor;

import sk.galsato.esocrm.db.SQL;
import sk.galsato.esocrm.subfile.Subfile;
import sk.galsato.esocrm.util.PreferenceUtil;

public class Subobjp extends Subfile {
	@Override
	public boolean isActionVisibled(String action, Object subfileId,
			Object rowId) {
		// Only the third argument is checked and queried; when it is null every action stays
		// visible.
		if (rowId == null) {
			return true;
		}
		if ("$delete".equals(action) || "$update".equals(action)
				|| "$insert".equals(action)) {

			Long id = new Long((String) rowId);
			SQL sql = new SQL(
					"select STS_EXP from CRM_OBJ where _ID = ? and STS_EXP = ?");
			sql.setLong(id);
			sql.setString("E");
			Cursor c = sql.executeSql();
			// A null cursor hides the action, just as a found E row does.
			boolean nov_c = c == null;
			if (nov_c || c.moveToFirst()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getCustomParameterValue(String customParName) {
		if (":KPC:".equals(customParName)) {
			// The id comes from the objId preference and is matched against OBJP._ID. With no
			// result, the parameter name is returned unchanged.
			String sqlKpc = "SELECT KPO.KPC FROM CRM_OBJP OBJP INNER JOIN CRM_OBJ OBJ ON OBJ._ID = OBJP.IDOBJ INNER JOIN CRM_KPO KPO ON KPO.ICI = OBJ.ICI WHERE OBJP._ID = "
					+ PreferenceUtil.getString("objId", getContext());
			Cursor c = storage.executeQuery(sqlKpc);
			if (c.moveToFirst()) {
				String kpc = c.getString(0);
				// Wrapped in single quotes so the value can stand in a query as a string literal.
				customParName = "'" + kpc + "'";
			}
		}
		return customParName;
	}

}
