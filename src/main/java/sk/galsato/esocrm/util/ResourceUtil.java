package sk.galsato.esocrm.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.R;

/**
 * Resource ids by name, read by reflection from the nested classes of R (R.id, R.string, ...)
 * and cached per class. A name without a resource gives -1.
 */
public class ResourceUtil {

	/**
	 * Every miss returns this value, never throws.
	 */
	private static final int NOT_FOUND = -1;

	/**
	 * Never cleared, since the R classes do not change while the process runs.
	 */
	private static final Map<Class<?>, Map<String, Integer>> ids = new HashMap<Class<?>, Map<String, Integer>>();
	private static Map<Integer, String> viewNames;

	private ResourceUtil() {
	}

	/**
	 * Synchronized because the shared maps are filled lazily and getResId may be called from any
	 * thread.
	 */
	private static synchronized Map<String, Integer> getIds(Class<?> rType) {
		Map<String, Integer> result = ids.get(rType);
		if (result == null) {
			result = new HashMap<String, Integer>();
			for (Field field : rType.getFields()) {
				// Only static int fields are ids; int[] fields such as those of R.styleable are
				// skipped.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
					try {
						result.put(field.getName(), field.getInt(null));
					} catch (IllegalAccessException e) {
						// not readable, not a resource id
					}
				}
			}
			ids.put(rType, result);
		}
		return result;
	}

	/**
	 * Id of the resource of the given R type (e.g. R.string.class), or -1.
	 */
	public static int getResId(String name, Context context, Class<?> rType) {
		// context is not used: the name is looked up only in the given R class.
		return lookup(name, rType);
	}

	/**
	 * Id of the view for a field: R.id.&lt;fieldId&gt;, else R.id.&lt;prefix&gt;_&lt;fieldId&gt;
	 * (prefix is the layout or subfile id), else -1.
	 */
	public static int getResId(String fieldId, String prefix, Class<?> rClass) {
		// rClass is R itself; its nested class named "id" is searched.
		Class<?> idClass = getNestedClass(rClass, "id");
		if (idClass == null) {
			return NOT_FOUND;
		}
		int result = lookup(fieldId, idClass);
		if (result == NOT_FOUND && fieldId != null && prefix != null) {
			// E.g. fieldId "name" with prefix "dnes" tries R.id.name first, then R.id.dnes_name.
			result = lookup(prefix + "_" + fieldId, idClass);
		}
		return result;
	}

	/**
	 * Name of the R.id field with the given view id (the field name of the form), or null.
	 * Every caller passes qualified = false; no other form of the name is asked for.
	 */
	public static synchronized String getResStringId(int viewId, boolean qualified) {
		// Built on the first call from R.id, and the same map is used for every viewId.
		if (viewNames == null) {
			viewNames = new HashMap<Integer, String>();
			Class<?> idClass = getNestedClass(R.class, "id");
			if (idClass != null) {
				for (Map.Entry<String, Integer> entry : getIds(idClass).entrySet()) {
					// Reversed: id value to field name. If two fields share a value, the one put
					// last wins.
					viewNames.put(entry.getValue(), entry.getKey());
				}
			}
		}
		// A view id that is not in R.id gives null.
		return viewNames.get(viewId);
	}

	private static int lookup(String name, Class<?> rType) {
		// A null name gives -1 without a map lookup.
		Integer id = name == null ? null : getIds(rType).get(name);
		return id == null ? NOT_FOUND : id;
	}

	private static Class<?> getNestedClass(Class<?> rClass, String type) {
		// getClasses lists only the public member classes, which is what R's nested classes are.
		for (Class<?> nested : rClass.getClasses()) {
			if (type.equals(nested.getSimpleName())) {
				return nested;
			}
		}
		return null;
	}
}
