/*
 * Formats Code values as text, showing the id, the name looked up for it, or both as "id:name".
 * Subclasses supply createMap, which maps code ids to names for one code type. getMap and
 * getReverseMap build each map once per type and cache it read-only. Parsing is not supported, and
 * the two show flags are plain fields used by every format call.
 */
package sk.galsato.esocrm.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class CodeFormat extends Format {

	public static final String CODES_DEFINITION_FILE = "codes.properties";
	public static final String CODES_DEFINITION_FILE_PREFIX = "Codes.codes$";
	
	public static final String CODES_FILE_BASE = "Codes";
	
	protected CodeFormat() {
		super();
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer sb, FieldPosition fieldPosition) {
		// Anything other than a Code leaves the buffer unchanged; instanceof already rejects null.
		if (obj == null || !(obj instanceof Code)) {
			return sb;
		}
		Code code = (Code) obj;
		fieldPosition.setBeginIndex(sb.length());
		// With both flags set, id "01" named "Open" gives "01:Open". A name missing from the map
		// prints "???".
		if (this.isShowingId()) {
			sb.append(code.getId());
			if ( this.isShowingName()) {
				sb.append(':');
			}
		}
		if (this.isShowingName()) {
			Map<String, String> map = this.getMap(code.getType());
			String name = null;
			if (map != null) {
				name = (String) map.get(code.getId());
			}
			sb.append(name == null ? "???" : name);
		}
		fieldPosition.setEndIndex(sb.length());
		return sb;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		throw new UnsupportedOperationException();
	}

	private Map maps = new HashMap();

	private Map reverseMaps = new HashMap();
	
	/**
	 * By default only the name is shown.
	 */
	private boolean showingId = false;

	private boolean showingName = true;

	public abstract String getCodeTypeForDetailComponent(String entity, String detailColumn) ;
	
	public abstract String getCodeTypeForSubfileColumn(String entity, String subfileColumn);
	
	public final Map getMap(String codeType) {
		if (!maps.containsKey(codeType)) {
			// Collections.unmodifiableMap throws NullPointerException when createMap returns null,
			// so subclasses must return a map for every type requested here.
			maps.put(codeType, Collections.unmodifiableMap(createMap(codeType)));
		}
		return (Map) maps.get(codeType);
	}

	public final Map getReverseMap(String codeType) {
		if (!reverseMaps.containsKey(codeType)) {
			// createReverseMap calls createMap again rather than reusing the cached forward map,
			// then swaps its keys and values.
			reverseMaps.put(codeType,
					Collections.unmodifiableMap(createReverseMap(codeType)));
		}
		return ((Map) reverseMaps.get(codeType));
	}

	/**
	 * Swaps keys and values. Two ids with the same name fail, e.g. {01=Open, 02=Open} throws on
	 * whichever of them the iteration reaches second.
	 */
	private Map reverseMap(Map map) {
		if (map == null) {
			throw new IllegalArgumentException("Map is null");
		}
		Map reverseMap = new HashMap(map.size());
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			Object value = map.get(key);
			if (reverseMap.containsKey(value)) {
				throw new IllegalArgumentException(
						"Map contains duplicate values :" + value);
			}
			reverseMap.put(value, key);
		}
		return reverseMap;
	}

	private Map createReverseMap(String codeType) {
		Map map = createMap(codeType);
		return map == null ? null : reverseMap(map);
	}

	protected abstract Map createMap(String codeType);

	public void setShowingId(boolean showingId) {
		this.showingId = showingId;
	}

	public void setShowingName(boolean showingName) {
		this.showingName = showingName;
	}

	public boolean isShowingId() {
		return showingId;
	}

	public boolean isShowingName() {
		return showingName;
	}
}
