/*
 * Stores application settings as key/value rows in the CRM_SETTINGS table and falls back to a
 * built-in map of defaults when a row is missing or blank. Most getters wrap loadSetting for one
 * key. storeSettings updates or inserts each row, while resetSettings recreates only the rows
 * marked IMMUTABLE "N" and then clears the remembered column choices kept in shared preferences.
 * The sync URL is read from CRM_VARIANTS for the current variant instead.
 */
package sk.galsato.esocrm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.util.Formats;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.Util;

public abstract class GlobalSettings {

	/**
	 * SQL text is built from the constant itself (its name), while getText returns the key field,
	 * so each key string must stay equal to its constant's name.
	 */
	public static enum PARAM_KEYS {

		SYNC_URL("SYNC_URL"), DPH("DPH"), VARIANT("VARIANT"), APP_ID("APP_ID"), USER_NAME("USER_NAME"),
		USER_PWD ("USER_PWD"), TYP_MENU ("TYP_MENU"), SEARCH_TYPE ("SEARCH_TYPE"),
		SHOW_DATE ("SHOW_DATE"), PRED_AKCIE ("PRED_AKCIE"), PRICE_DATE("PRICE_DATE"), 
		ROW_NUM_SHOW ("ROW_NUM_SHOW"), ROW_NUM_SHOW_DETAIL("ROW_NUM_SHOW_DETAIL"), FETCH_DETOBJP("FETCH_DETOBJP"),
		APK("APK"), BARCODE_READER("BARCODE_READER"), VERSION("VERSION")
		,ULOHY_LAST_VISIT("ULOHY_LAST_VISIT");

		private String key = "";

		PARAM_KEYS(String key){
			this.key = key;
		}

		public String getText(){
			return this.key;
		}

		/**
		 * Matches ignoring case, so "dph" gives DPH; null or unknown text gives null.
		 */
		public static PARAM_KEYS fromString(String text) {
			if (text != null) {
				for (PARAM_KEYS paramKey : PARAM_KEYS.values()) {
					if (text.equalsIgnoreCase(paramKey.key)) {
						return paramKey;
					}
				}
			}
			return null;
		}
	}

	public static final String BARCODE_CAMERA = "C";
	public static final String BARCODE_SCANNER = "S";

	/**
	 * Keys with no entry here, such as APP_ID and VERSION, default to null, as does
	 * ULOHY_LAST_VISIT explicitly.
	 */
	private static final Map<PARAM_KEYS, String> paramDefaults;
	static {	
		paramDefaults = new HashMap<PARAM_KEYS, String>();
		paramDefaults.put(PARAM_KEYS.SYNC_URL, "");
		paramDefaults.put(PARAM_KEYS.DPH, "20");
		paramDefaults.put(PARAM_KEYS.VARIANT, "DEMO");
		paramDefaults.put(PARAM_KEYS.USER_NAME, "ADMIN");
		paramDefaults.put(PARAM_KEYS.USER_PWD, "2vn/xi5XTJs=");
		paramDefaults.put(PARAM_KEYS.TYP_MENU, "G");
		paramDefaults.put(PARAM_KEYS.SEARCH_TYPE, "E");
		paramDefaults.put(PARAM_KEYS.SHOW_DATE, "N");
		paramDefaults.put(PARAM_KEYS.PRED_AKCIE, "auto");
		paramDefaults.put(PARAM_KEYS.PRICE_DATE, "V");
		paramDefaults.put(PARAM_KEYS.FETCH_DETOBJP, "Y");
		paramDefaults.put(PARAM_KEYS.BARCODE_READER, BARCODE_CAMERA);
		paramDefaults.put(PARAM_KEYS.ULOHY_LAST_VISIT, null);

		paramDefaults.put(PARAM_KEYS.ROW_NUM_SHOW, "_");
		paramDefaults.put(PARAM_KEYS.ROW_NUM_SHOW_DETAIL, "10");
		paramDefaults.put(PARAM_KEYS.APK, "CRM");
	}

	/**
	 * Reads the first matching row. A failed query is logged and treated as missing. A null or
	 * blank value is replaced by the default, so an empty stored string never overrides it; for
	 * example, a missing DPH row yields "20".
	 */
	public static String loadSetting(final Context context, final PARAM_KEYS key) {
		String value = null;
		String parameterName = "key";
		Cursor c = null;
		DBAccess db = new DBAccess(context);
		try {      
			c = db.executeQuery("select value from CRM_SETTINGS where "+parameterName+"='"+key+"'");
			if (c.getCount() > 0) {
				c.moveToFirst();
				value = c.getString(0);
			}
		} catch (Exception e) {
			Log.exception(context, e);      
		} finally {
			// Runs even when the query throws, so the cursor and connection are always released.
			db.closeCursor(c);
			db.close();            
		}
		if (StringUtil.isNullOrBlank(value)) {
			Util.log("Nenasiel parameter");
			value = paramDefaults.get(key);
		}
		return value;
	}

	/**
	 * For each entry, an existing row is updated and a missing one is inserted. A null value is
	 * written as SQL NULL, which loadSetting later turns back into the default.
	 */
	public static void storeSettings(final Context context, final Map<PARAM_KEYS, String> settings) {
		Cursor c = null;
		String parameterName = "key";
		DBAccess db = new DBAccess(context);
		try {
			for (PARAM_KEYS key : settings.keySet()) {
				String value = settings.get(key);
				c = db.executeQuery("select _ID from CRM_SETTINGS where "+parameterName+" = '"+key+"'");
				if (c.moveToFirst()) {
					db.executeUpdate("update CRM_SETTINGS set value="+(value == null ? "null" : "'"+escape(value)+"'")+" where key='"+key+"'");
				} else {
					createParameter(db, key, value);
				}
			}
		} finally {
			db.close();            
		}
	}

	/**
	 * Only rows whose IMMUTABLE column is exactly "N" are deleted and reinserted with the default
	 * value; rows marked otherwise, and keys with no row, are left as they are.
	 */
	public static void resetSettings(final Context context) {
		StringBuilder sb = null;
		Cursor c = null;
		DBAccess db = new DBAccess(context);
		for (PARAM_KEYS key : PARAM_KEYS.values()) {
			sb = new StringBuilder("select IMMUTABLE ");
			sb.append("from CRM_SETTINGS ");
			sb.append("where key = '");
			sb.append(key);
			sb.append("'");
			c = db.executeQuery(sb.toString());
			if (c.moveToFirst()) {
				String immutable = c.getString(0);
				if (!StringUtil.isNullOrBlank(immutable) && "N".equals(immutable)) {
					sb = new StringBuilder("delete ");
					sb.append("from CRM_SETTINGS ");
					sb.append("where key = '");
					sb.append(key);
					sb.append("'");   
					db.executeUpdate(sb.toString());
					createDefaultParameter(db, key);
				}
			}
		}
		// Runs after the database loop, so column selections are cleared even when no setting row
		// was reset.
		resetToDefaultColumnGroups(context);
	}

	/**
	 * Vymazanie uloženého výberu stĺpcov v zoznamoch
	 * @param context
	 */
	private static void resetToDefaultColumnGroups(final Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		Map<String, ?> prefsAll = preferences.getAll();
		for (Map.Entry<String,?> entry : prefsAll.entrySet()) {
			// Only preferences with this prefix are touched, and putString with null removes the
			// entry.
			if (entry.getKey().startsWith("rememberedColumnsFor")) {
				editor.putString(entry.getKey(), null);
			}
		}
		editor.commit();
	}

	private static void createDefaultParameter(DBAccess db, PARAM_KEYS key) {
		createParameter(db, key, paramDefaults.get(key));
	}

	/**
	 * Only key and value are written; other columns get whatever the table defines for them.
	 */
	private static void createParameter(DBAccess db, PARAM_KEYS key, String value) {
		db.executeUpdate("insert into CRM_SETTINGS(key,value) values( '"+key+"',"+(value == null ? "null" : "'"+escape(value)+"'")+")");
	} 

	// Doubles apostrophes so the value stays inside the SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static Formats getFormats() {
		return new Formats(null);
	}
	
	/**
	 * Returns the built-in default, not a value stored in CRM_SETTINGS; getUserPwd works the same
	 * way.
	 */
	public static String getUserName() {
		return paramDefaults.get(PARAM_KEYS.USER_NAME);
	}
	
	public static String getUserPwd() {
		return paramDefaults.get(PARAM_KEYS.USER_PWD);
	}
	
	public static String getVariant(final Context context) {
		return loadSetting(context, PARAM_KEYS.VARIANT);
	}
	
	public static String getApk(final Context context) {
		return loadSetting(context, PARAM_KEYS.APK);
	}
	
	/**
	 * An unparseable value falls back to the default; for example, "abc" gives 20 while "21.5"
	 * gives 21.5.
	 */
	public static BigDecimal getDph(final Context context) {
		String strDph = loadSetting(context, PARAM_KEYS.DPH);
		BigDecimal dph;
		try {
			dph = new BigDecimal(strDph);
		} catch (NumberFormatException e) {
			Log.info(GlobalSettings.class, "zly parameter pre DPH, pouzijem default 20%");
			dph = new BigDecimal(paramDefaults.get(PARAM_KEYS.DPH));
		}
		return dph;
	}
	
	/**
	 * Looks up SYNC_SERVER_URL for the current variant ("DEMO" by default) and returns "" when no
	 * variant row exists; the SYNC_URL setting is not consulted.
	 */
	public static String getSyncUrl(final Context context) {
		DBAccess db = new DBAccess(context);
		Cursor c = null;
		String parameterValue = "";
		String variant = getVariant(context);
		c = db.executeQuery("select SYNC_SERVER_URL from CRM_VARIANTS  where VARIANT = '"+escape(variant)+"'");
		if (c.moveToFirst()) {
			parameterValue = c.getString(0);
		} 
		return parameterValue;
	}
	
	public static String getPredAkcie(final Context context) {
		return loadSetting(context, PARAM_KEYS.PRED_AKCIE);
	}
	
	public static String getTypMenu(final Context context) {
		return loadSetting(context, PARAM_KEYS.TYP_MENU);
	}
	
	public static String getPriceDate(final Context context) {
		return loadSetting(context, PARAM_KEYS.PRICE_DATE);
	}
	
	public static String getRowNumShow(final Context context) {
		return loadSetting(context, PARAM_KEYS.ROW_NUM_SHOW);
	}
	
	public static String getRowNumShowDetail(final Context context) {
		return loadSetting(context, PARAM_KEYS.ROW_NUM_SHOW_DETAIL);
	}
	
	public static String getZlaSelect(final Context context) {
		return loadSetting(context, PARAM_KEYS.ROW_NUM_SHOW);
	}
	
	public static String getBarcodeReader(final Context context) {
		return loadSetting(context, PARAM_KEYS.BARCODE_READER);
	}
	
	public static String getVersion(final Context context) {
		return loadSetting(context, PARAM_KEYS.VERSION);
	}
	
	public static String getSearchType(final Context context) {
		return loadSetting(context, PARAM_KEYS.SEARCH_TYPE);
	}
	
	public static String getShowDate(final Context context) {
		return loadSetting(context, PARAM_KEYS.SHOW_DATE);
	}
	/**
	 * True only for exactly "Y"; since the default is "Y", a missing row also gives true.
	 */
	public static boolean getFetchDetobjp(final Context context) {
		return "Y".equals(loadSetting(context, PARAM_KEYS.FETCH_DETOBJP));
	}
	
}
