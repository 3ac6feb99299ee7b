/*
 * Decides whether comma-separated application-kind lists apply, either against the kind stored in
 * global settings (isApk) or against a given value (evaluateApk).
 */
package sk.galsato.esocrm;

import android.content.Context;

import sk.galsato.esocrm.util.StringUtil;

public class Apks {
	public static final String EDEL = "EDEL";
	public static final String CRM = "CRM";

	public static final String INVERSE_SIGN = "-";

	public static final String DELIMETER = ",";
	
	/**
	 * A leading minus on the first entry inverts the whole list and strips the first character
	 * from every entry. For example, "-EDEL,CRM" with current CRM: EDEL misses, setting true, then
	 * CRM matches, setting false and stopping. An "ALL" entry matches any current value.
	 */
	public static boolean isApk(Context context, String test) {
		String[] apks =  StringUtil.split(test,DELIMETER);
		String currentAPK = GlobalSettings.loadSetting(context, GlobalSettings.PARAM_KEYS.APK); 
		boolean inverseReturn = apks != null && apks.length > 0 && apks[0].startsWith(INVERSE_SIGN);
		boolean returnValue = inverseReturn;

		for(String apk : apks) {		
			if (inverseReturn) {
				apk = apk.substring(1);
			} 

			if ((apk != null && currentAPK != null && currentAPK.equals(apk)) || "ALL".equals(apk)) {
				returnValue = inverseReturn ? false : true;
				break;
			} else {
				returnValue = inverseReturn ? true : false; 
			}
		}
		
		return returnValue;
	}
	
	public static String getApk(Context context) {
		return GlobalSettings.loadSetting(context, GlobalSettings.PARAM_KEYS.APK);
	}
	
	/**
	 * 
	 * @param compareto Comparing to 
	 * @param compare Compare as item
	 */
	public static boolean evaluateApk(String compareto, String compare) {

		// A blank value on either side yields false before any splitting.
		if (StringUtil.isNullOrBlank(compare)) {
			return false;
		}

		if (StringUtil.isNullOrBlank(compareto)) {
			return false;
		}
		
		String[] arr = StringUtil.split(compareto, DELIMETER);

		// Only exact equality with an entry counts. For example, "EDEL,CRM" with "CRM" returns
		// true.
		for(String item : arr) {
			if (item.equals(compare)) {
				return true;
			}
		}

		return false;
	}
	
}
