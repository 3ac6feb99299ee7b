/*
 * Keeps an ordered list of column ids alongside a map from each id to its position in that list,
 * plus an optional map of custom values by key. Every constructor and readExternal fill both
 * structures through addColumnId, so the list position and the map value stay in step. The
 * externalized form is a short column count, then each id as a UTF string in order, then the
 * custom data map as one object.
 */
package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Column ids of subfile data together with custom data
 */
public final 
class SubfileDataInfo implements Externalizable {

    private static final long serialVersionUID = 827094077942527202L;

    private List ids;

    private Map idMap;

    private Map customData;

    public SubfileDataInfo() {
        ids = new ArrayList(1);
        idMap = new HashMap(1);
    }

    public SubfileDataInfo(List ids) {
        final int size = ids.size();
        this.ids = new ArrayList(size);
        idMap = new HashMap(size * 2);
        for (int i=0; i< size; i++) {
            addColumnId((String) ids.get(i));
        }
    }

    public SubfileDataInfo(SubfileInfo subfileInfo) {
        final int columnCount = subfileInfo.getColumnCount();
        ids = new ArrayList(columnCount);
        idMap = new HashMap(columnCount * 2);
        for (int i = 0; i < columnCount; i++) {
            addColumnId(subfileInfo.getColumnId(i));
        }
    }
    
    public void addColumnId(String id) {
        // The index is read from ids.size() before the add, so the first id maps to 0 and the
        // second to 1; repeating an id appends it again and its map entry moves to the newest
        // position.
        idMap.put(id, new Integer(ids.size()));
        ids.add(id);
    }

    public boolean containsColumn(String columnId) {
        return idMap.containsKey(columnId);
    }
    
    public int getColumnCount() {
        return ids.size();
    }

    public String getColumnId(int i) {
        return (String) ids.get(i);
    }
    
    /**
     * Unknown ids throw IllegalArgumentException instead of returning -1.
     */
    public int getColumnIndex(String id) {
        Integer co = (Integer) idMap.get(id);
        if (co == null) {
            throw new IllegalArgumentException("Invalid column id, id=" + id);
        }
        return co.intValue();
    }
    
    public Object getCustomData(String key) {
        // Creating the map on a read means a plain lookup leaves customData non-null, so
        // writeExternal then sends an empty map rather than null.
        if (customData == null) {
            customData = new HashMap();
        }
        return customData.get(key);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Read as a short to match writeShort in writeExternal; ids are restored in the order they
        // were written.
        final short size = in.readShort();
        ids = new ArrayList(size);
        idMap = new HashMap(size * 2);
        for (int i = 0; i < size; i++) {
            addColumnId(in.readUTF());
        }
        customData = (Map)in.readObject();
    }

    public void setCustomData(String key, Object value) {
        if (customData == null) {
            customData = new HashMap();
        }
        customData.put(key, value);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        final int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            buf.append(getColumnId(i));
            buf.append(' ');
        }
        return buf.toString();
    }
    
    public void writeExternal(ObjectOutput out) throws IOException {
        final int size = getColumnCount();
        out.writeShort(size); //fieldCount
        for (int i = 0; i < size; i++) {
            out.writeUTF(getColumnId(i));
        }
        // A null customData is written as null and comes back as null from readExternal.
        out.writeObject(customData);
    }

    /**
     * Return implementation information stored in custom data
     */
    public String getImplInfo() {
    	return (String)getCustomData("implInfo");
    }
    
    /**
     * Returns the map of column id to column index
     */
    Map getColumnToIndexMap() {
        return idMap;
    }
}
