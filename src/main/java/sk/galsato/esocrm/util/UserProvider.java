/*
 * Loads the current user's CRM_USER row as a UserDO, using the user id saved in default shared
 * preferences under Util.USER_ID.
 */
package sk.galsato.esocrm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.dataobjects.UserDO;

public abstract class UserProvider {

	public static final UserDO getUser(Context context) {
		UserDO user = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to id 1 when no user id is stored.
		Long idUsr = preferences.getLong(Util.USER_ID, 1);
		DBAccess dbAccess = null;
		Cursor cursor = null;
		try {
			dbAccess = new DBAccess(context);
			cursor = dbAccess.executeQuery(
				"select _id,"
				+" mno,"
				+" prz,"
				+" kod,"
				+" pin"
				+" from CRM_USER where _id='"
				+idUsr.toString()+"'"
			);
			// Returns null unless exactly one row matches; the cursor is closed through dbAccess
			// in the finally block.
			if (cursor.getCount()==1) {
				if (cursor.moveToNext()) {
				    user = new UserDO();
				    user.recordId = cursor.getLong(0);
				    user.mno = cursor.getString(1);
				    user.prz = cursor.getString(2);
				    user.kod = cursor.getString(3);
				    user.pin = cursor.getString(4);
				}
			}
		} finally {
			dbAccess.close(cursor);
		}
		return user;
	}
}
