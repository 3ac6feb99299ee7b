/*
 * Carries the options for opening a subfile: a string-keyed property map, filled one entry at a
 * time with put or all at once from an Android Intent's extras, plus a bit field of flags for
 * scroll sensitivity, default sort and subfile info. Both travel through Externalizable, after
 * whatever the Request base writes. The property map is created lazily, so get returns null both
 * for a missing key and for a request that has no properties yet.
 */
package sk.galsato.esocrm.subfile;

import android.content.Intent;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InitRequest extends Request
		implements Externalizable {

	public static final String PARENT_BOUND_VALUES = "parentBoundValues";
	public static final String SELECTION_FILTER_PROPERTY = "selectionFilter";
	public static final String SELECTION_COLUMN_PROPERTY = "selectionColumn";
	public static final String POSITION = "position";
	public static final String SORT_BY_SELECTION_COLUMN_PROPERTY = "sortBySelectionColumn";
	public static final String USER_FILTER_PROPERTY = "userFilter";
	public static final String VARIANT_ID_PROPERTY = "VariantId";
	public static final String REQUIRED_COLUMNS_PROPERTY = "requiredColumns";
	public static final String REPORT_ID_PROPERTY = "ReportId";
	public static final String TYPE_ID_PROPERTY = "TypeId";
	public static final String TREP_ID_PROPERTY = "TREPId";
	public static final String PROPERTY_IMPL_INFO = "implInfo";
	public static final String REPORT_OPENED_FROM_SUBFILE_UID = "ReportOpenedFromSubfileUID";
	public static final String PARENT_UID_PROPERTY = "parentUID";
	public static final String REPORT_OPENED_FROM_SUBFILE_CURSOR_ROW = "ReportOpenedFromSubfileCursorRow";


	private static final long serialVersionUID = 1915327596650443565L;

	private static final int FLAG_SCROLL_SENSITIVITY_REQUESTED = 0x1; //bit 0
	private static final int FLAG_SCROLL_SENSITIVE = 0x2; // bit 1
	private static final int FLAG_USING_DEFAULT_SORT = 0x4; // bit 2
	private static final int FLAG_SUBFILE_INFO_REQUIRED = 0x10; // bit 4

	/**
	 * Stays null until put, overrideProperties or readExternal assigns it, which is why every
	 * reader checks for null first.
	 */
	private Map properties;

	/*
		bit 0 (0x1) scrollSensitivityRequested
		bit 1 (0x2) scrollSensitive; it is valid only if bit 0 is set, too
		bit 2 (0x4) usingDefaultSort
		bit 3 (0x8) unused
		bit 4 (0x10) subfileInfoRequired
	 */
	private int state = FLAG_USING_DEFAULT_SORT |
						FLAG_SUBFILE_INFO_REQUIRED;


	/**
	 * Externalizable needs this public no-argument constructor, because the object is created
	 * before readExternal fills it.
	 */
	public InitRequest()
	{
	}

	public Object get(String key)
	{
		return this.properties == null
				? null
				: this.properties.get(key);
	}

	public boolean isScrollSensitive()
	{
		return (this.state & FLAG_SCROLL_SENSITIVE) != 0;
	}

	public boolean isScrollSensitivityRequested()
	{
		return (this.state & FLAG_SCROLL_SENSITIVITY_REQUESTED) != 0;
	}

	public boolean isSubfileInfoRequired()
	{
		return (this.state & FLAG_SUBFILE_INFO_REQUIRED) != 0;
	}

	public boolean isUsingDefaultSort() {
		return (this.state & FLAG_USING_DEFAULT_SORT) != 0;
	}

	/**
	 * Merges another request's properties into this one, and on duplicate keys the new request's
	 * values win. When this request has no map yet, it takes the other map object itself, so later
	 * puts on either request show up in both.
	 */
	public void overrideProperties(InitRequest initReqNew) {
		if ((initReqNew == null) || (initReqNew.properties == null))
			return;
		if (this.properties == null)
			this.properties = initReqNew.properties;
		else
			this.properties.putAll(initReqNew.properties);
	}

	public void put(String key, Object value) {
		if (this.properties == null) {
			this.properties = new HashMap(3);
		}
		this.properties.put(key, value);
	}

	/**
	 * Must read in the same order writeExternal writes: base data, then the state int, then the
	 * map.
	 */
	public void readExternal(ObjectInput input)
			throws IOException, ClassNotFoundException {
		super.readExternal(input);
		this.state = input.readInt();
		this.properties = (Map) input.readObject();
	}

	void setFlag(int flag, boolean value) {
		if (value)
			this.state |= flag;
		else
			this.state &= (~flag);
	}

	/**
	 * Also sets the requested bit, because the sensitive bit only counts together with it. From
	 * the default state 0x14, setScrollSensitive(false) gives 0x15, so isScrollSensitive is false
	 * while isScrollSensitivityRequested is true.
	 */
	public void setScrollSensitive(boolean value) {
		setFlag(FLAG_SCROLL_SENSITIVE, value);
		setFlag(FLAG_SCROLL_SENSITIVITY_REQUESTED, true);
	}

	public void setScrollSensitivityRequested(boolean value) {
		setFlag(FLAG_SCROLL_SENSITIVITY_REQUESTED, value);
	}

	public void setSubfileInfoRequired(boolean value) {
		setFlag(FLAG_SUBFILE_INFO_REQUIRED, value);
	}

	public void writeExternal(ObjectOutput output)
			throws IOException {
		super.writeExternal(output);
		output.writeInt(this.state);
		output.writeObject(this.properties);
	}

	public boolean isUsingImplInfo() {
		// Only the String "true" matches. A Boolean.TRUE stored under implInfo yields false,
		// because String.equals accepts only strings.
		return "true".equals(get(PROPERTY_IMPL_INFO));
	}

	public static InitRequest createRequest(Intent intent) {
		InitRequest initRequest = new InitRequest();
		Set<String> keys = intent.getExtras().keySet();
		// Each extra keeps its key and becomes a property, with its value read back as a
		// Serializable.
		for (String key : keys) initRequest.put(key, intent.getSerializableExtra(key));
		return initRequest;
	}

}
