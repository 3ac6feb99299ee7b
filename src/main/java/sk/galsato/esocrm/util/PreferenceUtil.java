package sk.galsato.esocrm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Calendar;

/**
 * Typed access to the default shared preferences. A null context reads as "not stored" and
 * writes nothing; a null value removes the entry.
 */
public class PreferenceUtil {

	/**
	 * One Gson instance is shared by all calls.
	 */
	private static final Gson GSON = new Gson();

	private PreferenceUtil() {
	}

	private static SharedPreferences getPreferences(Context context) {
		// A null context gives null preferences; every accessor checks for it.
		return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static void put(String key, Object value, Context context) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences == null) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		// A null value of any type removes the key.
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		}
		// commit writes synchronously, so the value is stored when this returns.
		editor.commit();
	}

	public static String getString(String key, Context context) {
		SharedPreferences preferences = getPreferences(context);
		// A key stored as another type throws ClassCastException here.
		return preferences == null ? null : preferences.getString(key, null);
	}

	public static void putString(String key, String value, Context context) {
		put(key, value, context);
	}

	public static Long getLong(String key, Context context) {
		SharedPreferences preferences = getPreferences(context);
		// The contains check tells an unset key (null) from a stored 0.
		if (preferences == null || !preferences.contains(key)) {
			return null;
		}
		return preferences.getLong(key, 0);
	}

	public static void putLong(String key, Long value, Context context) {
		put(key, value, context);
	}

	/**
	 * An unset key reads as false.
	 */
	public static boolean getBoolean(String key, Context context) {
		SharedPreferences preferences = getPreferences(context);
		// A null context reads as false, like an unset key.
		return preferences != null && preferences.getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		// Boxed to Boolean, so put takes its Boolean branch.
		put(key, value, context);
	}

	/**
	 * Stored as its time in milliseconds.
	 */
	public static void putCalendar(String key, Calendar value, Context context) {
		// Read it back with getLong; e.g. one second after the epoch is stored as 1000.
		put(key, value == null ? null : value.getTimeInMillis(), context);
	}

	/**
	 * The object stored by putObject as JSON, read back as an instance of the class; null when
	 * nothing is stored.
	 */
	public static Object getObject(String key, Class<?> clazz, Context context) {
		String json = getString(key, context);
		// The JSON must fit clazz; the caller casts the result.
		return json == null ? null : GSON.fromJson(json, clazz);
	}

	public static void putObject(String key, Object value, Context context) {
		// Stored as a JSON string under the key, so getString on that key gives the JSON.
		put(key, value == null ? null : GSON.toJson(value), context);
	}
}
