/*
 * Describes one column definition: its id, localisation id, visibility type, class name, width in
 * characters, group and a state word of bit flags such as mandatory, sortable and filtrable.
 * Free-form settings sit in a properties map that is created on first write. The editor, modifier
 * and renderer are each a PropertyValue that pairs a class name with its own properties, and each
 * is created by the first setter that touches it. The copy constructor, readExternal and
 * writeExternal move these fields, and the last two must keep one shared field order.
 */
package sk.galsato.esocrm.subfile;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import sk.galsato.esocrm.adt.DefaultRounder;
import sk.galsato.esocrm.adt.Rounder;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.util.StringUtil;

public class ColumnInfo implements Serializable {
    public static final String DESCRIPTION_PROPERTY = "description";

    protected String id;
    /**
     * Bit set of the FLAG_ constants. setFlag writes it, and so do setState, the copy constructor
     * and readExternal, which replace it whole.
     */
    protected int state;
    /**
     * Holds TYPE_INVISIBLE or TYPE_NORMAL as given to setType, but writeExternal sends it as a
     * single byte.
     */
    protected short type;

    private String locId;
    private String className;
    /**
     * Zero or less means unset, and getCharLength then reports 15.
     */
    private short charLength;
    private String groupId;

    private Expression userExp;

    /**
     * Null until the first setProperty, so every reader checks for null first.
     */
    private Map properties;

    /**
     * Each of these three is null until a setter for it runs. A PropertyValue's value holds the
     * class name and its property map holds the settings.
     */
    private PropertyValue editor;
    private PropertyValue modifier;
    private PropertyValue renderer;

    public static final int TYPE_INVISIBLE = 1;
    public static final int TYPE_NORMAL    = 2;

    public static final String TITLE_PROPERTY = "title";
    public static final String USER_TITLE_PROPERTY = "userTitle";
    public static final String WIDTH_PROPERTY = "width";

    public static final String FUNCTION_SUM = "sum";
    public static final String FUNCTION_MAX = "max";
    public static final String FUNCTION_MIN = "min";
    public static final String FUNCTION_AVG = "avg";

    public static final String ROW_COLUMN_ID = "$Row";

    /**
     * Bit values are: mandatory 2, sortable 4, filtrable 8, mandatory-visible-set 128,
     * mandatory-visible 256, for-filter 512, repeat-same-value 1024, entity-finding 4096 and
     * custom 8192.
     */
    private static final int FLAG_MANDATORY = 1<<1;
    private static final int FLAG_SORTABLE  = 1<<2;
    private static final int FLAG_FILTRABLE = 1<<3;
    private static final int FLAG_MANDATORY_VISIBLE_SET = 1<<7;//true iff mandatoryVisible field is set
    private static final int FLAG_MANDATORY_VISIBLE = 1<<8;
    private static final int FLAG_FOR_FILTER = 1<<9;
    private static final int FLAG_REPEAT_SAME_VALUE = 1<<10;
    private static final int FLAG_CUSTOM = 1<<13;
    private static final int FLAG_ENTITY_FINDING_POSSIBLE = 1<<12;//priznak toho, ze z tohto stlpca ide robit finding

    public static int SORTABLE_FW = 0x01;
    public static int SORTABLE_BK = 0x02;

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    public ColumnInfo() {}

    /**
     * A new column gets the sortable and filtrable flags, plus mandatory only when invisible. Type
     * 1 gives state 2|4|8 = 14, and type 2 gives 12.
     */
    public ColumnInfo(String id, String locId, int type) {
        this.id = id;
        this.locId = locId;
        setType(type);
        setMandatory(getType() == TYPE_INVISIBLE);
        setSortable(true);
        setFiltrable(true);
    }

    /**
     * Runs the three-argument constructor first, then replaces state with the source's, so the
     * source's flags win over the defaults. The properties map is copied into a new HashMap whose
     * values are the same objects, and each PropertyValue is cloned with createClone.
     */
    public ColumnInfo(ColumnInfo ci) {
        this(ci.getId(), ci.getLocId(), ci.getType());
        setGroupId(ci.groupId);
        this.charLength = ci.charLength;
        this.state = ci.state;
        this.className = ci.className;
        if (ci.properties != null)
            this.properties = new HashMap(ci.properties);
        if (ci.renderer != null)
            this.renderer = ci.renderer.createClone();
        if (ci.modifier != null)
            this.modifier = ci.modifier.createClone();
        if (ci.editor != null)
            this.editor = ci.editor.createClone();
    }

    public ColumnInfo(String id, String locId, int type, String className) {
        this(id, locId, type);
        setClassName(className);
    }

    public int getCharLength() {
        return this.charLength <= 0 ? 15 : this.charLength;
    }

    public String getClassName() {
        return className;
    }

    public static Comparator<Object> getComparator(Locale loc) {
        return new ColumnComparator(loc);
    }

    public String getDefaultClassName() {
        return "java.lang.Object";
    }

    public String getEditorClass() {
        // Null when no editor exists. Otherwise it is the editor value cast to String, which is
        // null when only editor properties were set.
        return editor == null ? null : (String)editor.getValue();
    }

    public Map getEditorProperties() {
        return editor == null ? null : editor.getProperties();
    }

    public Object getEditorProperty(String name) {
        return editor == null ? null : editor.getProperty(name);
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getLocId() {
        return locId;
    }

    public String getModifierClass() {
        if (modifier == null)
            return null;
        String res = (String) modifier.getValue();
        //starsi nazov transformera sa mapuje na novy
        if ("sk.galsato.eso.client.util.ClientValueTransformer".equals(res))
            return "sk.galsato.eso.subfile.Transformer";
        // Any other stored value, including null, is returned unchanged.
        return res;
    }

    public Map getModifierProperties() {
        return modifier == null ? null : modifier.getProperties();
    }

    /**
     * When no editor properties exist, returns a new empty map of capacity 11 that is not stored
     * on the column. Otherwise returns what getEditorProperties gives.
     */
    public Map getOrCreateEditorProperties() {
        Map result = getEditorProperties();
        if (result == null)
            return new HashMap(11);
        return result;
    }

    /**
     * Same pattern as the editor variant, with capacity 7.
     */
    public Map getOrCreateRendererProperties() {
        Map result = getRendererProperties();
        if (result == null)
            return new HashMap(7);
        return result;
    }

    public Object getProperty(String name) {
        if (properties != null) {
            return properties.get(name);
        }
        return null;
    }

    public String getRendererClass() {
        return renderer == null ? null : (String)renderer.getValue();
    }

    public Map getRendererProperties() {
        return renderer == null ? null : renderer.getProperties();
    }

    public Object getRendererProperty(String name) {
        return renderer == null ? null : renderer.getProperty(name);
    }

    /**
     * Null when absent, and a ClassCastException when the stored value is not a String.
     */
    public String getStringProperty(String name) {
        return (String)getProperty(name);
    }

    public String getTitle() {
        return getStringProperty(TITLE_PROPERTY);
    }

    public int getType() {
        return type;
    }

    public static Comparator<Object> getNaturalComparator(SubfileInfo subfileInfo) {
        return new ColumnNaturalComparator(subfileInfo);
    }

    public String getUserTitle() {
        return getStringProperty(USER_TITLE_PROPERTY);
    }

    public boolean isEditable() {
        // A column counts as editable exactly when an editor class name is set.
        return getEditorClass() != null;
    }

    public boolean isEditableForUpdate() {
        // Only the String "false" in the editor's forUpdate property turns update editing off. A
        // missing property or Boolean.FALSE leaves it on.
        return isEditable() && !"false".equals(getEditorProperty("forUpdate"));
    }

    public boolean isFiltrable() {
        return (state & FLAG_FILTRABLE) != 0;
    }

    public boolean isForFilter() {
        return (state & FLAG_FOR_FILTER) != 0;
    }
    
    public boolean isCustom() {
      return (state & FLAG_CUSTOM) != 0;
    }

    public boolean isMandatory() {
        return (state & FLAG_MANDATORY) != 0;
    }

    /**
     * With an editor, the column is mandatory-visible unless setMandatoryVisible(false) was
     * called. Without an editor, only setMandatoryVisible(true) makes it so. Example: state 128
     * (set, visible bit clear) gives false either way, while state 0 gives true with an editor and
     * false without.
     */
    public boolean isMandatoryVisible() {
        if (getEditorClass() != null) {
            if ((state & FLAG_MANDATORY_VISIBLE_SET) != 0
                    && (state & FLAG_MANDATORY_VISIBLE) == 0)
                return false;
        } else {
            if ((state & FLAG_MANDATORY_VISIBLE) == 0)
                return false;
        }
        return true;
    }

    public boolean isSortable() {
        return (state & FLAG_SORTABLE) != 0;
    }

    public boolean isVisible() {
        // Only TYPE_NORMAL is visible; any other type counts as hidden.
        return getType() == TYPE_NORMAL;
    }

	/**
	 * Reads in exactly the order writeExternal writes. A true boolean means the optional objects
	 * were not written, so properties, modifier, editor and renderer are cleared.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.id        = (String) in.readObject();
        this.groupId   = (String) in.readObject();
    	this.locId     = (String) in.readObject();
    	// Type comes back from one byte, so only values that fit a signed byte survive a round
    	// trip.
    	this.type      = in.readByte();
    	this.charLength = in.readShort();
    	this.state     = in.readInt();
    	this.className = (String) in.readObject();
    	if (in.readBoolean()) {
    	    properties = null;
    	    modifier = null;
    	    editor = null;
    	    renderer = null;
    	} else {
            this.properties = (Map) in.readObject();
            this.renderer   = (PropertyValue) in.readObject();
            this.editor     = (PropertyValue) in.readObject();
            this.modifier   = (PropertyValue) in.readObject();
            this.userExp    = (Expression) in.readObject();
    	}
	}

	public boolean repeatSameValue() {
        return (state & FLAG_REPEAT_SAME_VALUE) != 0;
    }

    public void setCharLength(short charLength) {
        this.charLength = charLength;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setEditorClass(String className) {
        // The first call creates the editor with no properties. Later calls only replace the class
        // name and keep the properties.
        if (editor == null)
            editor = new PropertyValue(className, null);
        else
            editor.setValue(className);
    }

    public void setEditorProperty(String name, Object value) {
        // Creates an editor with a null class name if none exists, so isEditable stays false until
        // setEditorClass runs.
        if (editor == null)
            editor = new PropertyValue(null, null);
        editor.setProperty(name, value);
    }

    public void setFiltrable(boolean b) {
        setFlag(FLAG_FILTRABLE, b);
    }

    /**
     * Sets or clears only the given bit; all other bits keep their values.
     */
    void setFlag(int flag, boolean b) {
        if (b)
            this.state |= flag;
        else
            this.state &= ~flag;
    }

    public void setForFilter(boolean b) {
        // Marking a column for filtering also clears mandatory. Clearing this flag leaves
        // mandatory as it was.
        setFlag(FLAG_FOR_FILTER, b);
        if (b)
            setMandatory(false);
    }
    
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCustom(boolean b) {
      setFlag(FLAG_CUSTOM, b);
    }
    
    public void setMandatory(boolean b) {
        setFlag(FLAG_MANDATORY, b);
    }

    public void setMandatoryVisible(boolean b) {
        // Recording that the value was set explicitly matters for columns with an editor, where an
        // unset value counts as visible.
        setFlag(FLAG_MANDATORY_VISIBLE_SET, true);
        setFlag(FLAG_MANDATORY_VISIBLE, b);
    }

    public void setModifierClass(String className) {
        if (modifier == null)
            modifier = new PropertyValue(className, null);
        else
            modifier.setValue(className);
    }

    public void setModifierProperty(String name, Object value) {
        // Same lazy creation as setEditorProperty, but for the modifier.
        if (modifier == null)
            modifier = new PropertyValue(null, null);
        modifier.setProperty(name, value);
    }

    void setProperties(Map properties) {
        // Takes the given map itself, so later setProperty calls write into the caller's map.
        this.properties = properties;
    }

    public void setProperty(String name, Object value) {
        if (properties == null)
            properties = new HashMap(7);
        properties.put(name, value);
    }

    public void setRendererClass(String className) {
        if (renderer == null)
            renderer = new PropertyValue(className, null);
        else
            renderer.setValue(className);
    }

    public void setRendererProperty(String name, Object value) {
        // Same lazy creation as setEditorProperty, but for the renderer.
        if (renderer == null)
            renderer = new PropertyValue(null, null);
        renderer.setProperty(name, value);
    }

    public void setRepeatSameValue(boolean b) {
        setFlag(FLAG_REPEAT_SAME_VALUE, b);
    }

    public void setSortable(boolean b) {
        setFlag(FLAG_SORTABLE, b);
    }

    void setState(int state) {
        this.state = state;
    }

    void setType(int type) {
        this.type = (short)type;
    }

    public String toString() {
        return id;
    }

    /**
     * Writes type as one byte and charLength as a short. It then writes a boolean that is true
     * when all five optional objects are null, and in that case none of them follow.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(id);
        out.writeObject(groupId);
    	out.writeObject(locId);
    	out.writeByte(type);
    	out.writeShort(charLength);
    	out.writeInt(state);
    	out.writeObject(className);
    	if (properties == null && renderer == null && editor == null && modifier == null && this.userExp == null) {
    	    out.writeBoolean(true);
    	} else {
            out.writeBoolean(false);
            out.writeObject(properties);
            out.writeObject(renderer);
            out.writeObject(editor);
            out.writeObject(modifier);
            out.writeObject(userExp);
    	}
	}
    
    public void setEntityFindingPossible(boolean entityFindingPossible) {
        setFlag(FLAG_ENTITY_FINDING_POSSIBLE, entityFindingPossible);
    }
    
    public boolean isEntityFindingPossible() {
        return (state & FLAG_ENTITY_FINDING_POSSIBLE) != 0;
    }

    public Expression getUserExp() {
      return userExp;
    }
    
    public void setUserExp(Expression userExp) {
      this.userExp = userExp;
    }
    
    public String[] getPropertyNames() {
    	// Names come in HashMap key order, which is unspecified, and a non-String key would fail
    	// the cast. A null map yields the shared empty array.
    	if (properties == null)
    		return EMPTY_STRING_ARRAY;
    	String[] result = new String[properties.size()];
    	int i = 0;
    	for (Iterator iter = properties.keySet().iterator(); iter.hasNext(); i++) {
			result[i] = (String) iter.next();
		}
    	return result;
    }
    
    /**
     * 
     * @param functionName - max/min/sum/avg
     * @return Rounder zo ColumnProperties
     */
    public Rounder getAgOperationRounder(String functionName) {
      // An example trace: with functionName "sum", the keys read are agOperationRounder and
      // agOperationRoundersum.
      String roundingProperty = "agOperationRounder";
      String functionRoundingProperty = "agOperationRounder" + functionName;

      String roundingPropertyName = getStringProperty(roundingProperty);
      // The base key must hold a non-empty name, otherwise null is returned even if a
      // function-specific key is set.
      if (StringUtil.isNullOrEmpty(roundingPropertyName)) {
        return null;
      }

      roundingPropertyName = getStringProperty(functionRoundingProperty);

      // A non-empty function-specific value overrides the base. Otherwise the base value, already
      // known to be non-empty, goes to DefaultRounder.valueOf.
      roundingPropertyName = StringUtil.isNullOrEmpty(roundingPropertyName) ? getStringProperty(roundingProperty) : roundingPropertyName;

      Rounder rounder = DefaultRounder.valueOf(roundingPropertyName);

      return rounder;
    }
    
    public void setDistinctAgKeyColumns(String dkc) {
      // A null argument leaves any earlier value in place.
      if (dkc == null) return;
      
      // StringTokenizer skips empty pieces, so "a;;b;" yields the two tokens a and b. The array is
      // sized from countTokens before any token is read.
      StringTokenizer st = new StringTokenizer(dkc, ";");
      int i = 0;
      String tokens[] = new String[st.countTokens()];
      
      while (st.hasMoreTokens()) {
        String t = st.nextToken();
        tokens[i] = t;
        i++;
      }
      
      this.setProperty("distinctAgKeyColumns", tokens);
    }
    
    public String[] getDistinctAgKeyColumns() {
      // Null when never set; a value that is not a String array fails the cast.
      return (String [])this.getProperty("distinctAgKeyColumns");
    }
    
    public boolean isColumnMappingSimple() {
        // Defaults to simple. Only a stored Boolean.FALSE turns it off, so a missing value or the
        // String "false" still counts as simple.
        return !Boolean.FALSE.equals(this.getProperty("simpleColumnMapping"));
    }
    
    public void setColumnMappingSimple(boolean simple) {
        this.setProperty("simpleColumnMapping", simple ? Boolean.TRUE : Boolean.FALSE);
    }

}
