/*
 * Shows or hides Activity views named by strings like "id/title", resolved reflectively through
 * the app's generated R class; the int overload does nothing when the Activity has no such view.
 */
package sk.galsato.esocrm.util;

import android.app.Activity;
import android.view.View;

public class DetailViewUtil {

	public static final int METHOD_VISIBLE = 1;
	public static final int METHOD_INVISIBLE = 2;

	public static void setViewVisibility(String id, int visibility, Activity activity) throws ClassNotFoundException {
		setViewVisibility(getResId(id, activity), visibility, activity);
	}

	public static void setViewVisibility(int id, int visibility, Activity activity) {
		View view = activity.findViewById(id);
		if (view != null) view.setVisibility(visibility);
	}

	public static String prefix(String name) {
		int index = name.indexOf("/");
		if (index > 0) {
			return name.substring(0, index);
		} else {
			return null;
		}
	}

	public static String sufix(String name) {
		int index = name.indexOf("/") + 1;
		if (index > 0 && index < name.length()) {
			return name.substring(index);
		} else {
			return null;
		}
	}

	/**
	 * For "id/title" this loads sk.galsato.esocrm.R$id and looks up the field title; a name
	 * without a slash gives a class name ending in R$null.
	 */
	public static int getResId(String name, Activity activity) throws ClassNotFoundException {
		int resId = 0;
		String className = "sk.galsato.esocrm.R$" + prefix(name);
		Class<?> resclass = Class.forName(className);
		String varName = sufix(name);
		resId = ResourceUtil.getResId(varName, activity, resclass);
		return resId;
	}

	public static void processView(String name, Integer method, Activity activity)
			throws
			ClassNotFoundException {
		// Unboxing a null method throws NullPointerException; codes other than the two constants
		// are ignored, and hidden views use GONE, so they also give up their layout space.
		switch (method) {
			case METHOD_INVISIBLE:
				setViewVisibility(name, View.GONE, activity);
				break;
			case METHOD_VISIBLE:
				setViewVisibility(name, View.VISIBLE, activity);
				break;
		}

	}

}
