/*
 * Represents one subfile row as an Object array whose first element is the row id, plus optional
 * RowAttributes created on demand. Cells may hold plain values or PropertyValue wrappers:
 * getRawData and the comparators unwrap them, while getValue returns the stored object.
 * Comparators are built from a Sort by mapping column ids to array indices, and subfile metadata
 * maps columns to DataTransfer items for detail forms. Serialization writes only the data array
 * and the attributes, so index is not restored and reads back as 0.
 */
package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.text.Code;

public class Row implements Externalizable {
    private static final long serialVersionUID = 3337338056192692655L;
    private Object[] data;
    /**
     * Null until an attribute is set or a map is supplied, and the accessors treat null as no
     * attributes.
     */
    private RowAttributes attributes;
    /**
     * clone(boolean) keeps this value, but the Row(Row) constructor and serialization do not.
     */
    private int index;

    public Row() {
    }

    public Row(int size) {
        this(new Object[size]);
    }

    public Row(Object[] data, boolean copy) {
        this(data, (RowAttributes) null, copy);
    }

    public Row(Object[] data) {
        this(data, (RowAttributes) null, false);
    }

    public Row(Object[] data, Map properties, boolean copy) {
        this(data, new RowAttributes(properties), copy);
    }

    public Row(Object[] data, Map properties) {
        this(data, new RowAttributes(properties), false);
    }

    public Row(Row row) {
        this(row.getDataCopy(), row.getAttributesCopy(), true);
    }

    /**
     * With copy false, the caller's array and attributes object are used directly, so later
     * changes to either show in this row. With copy true, the array is copied shallowly and the
     * attributes are cloned.
     */
    Row(Object[] data, RowAttributes properties, boolean copy) {
        if (copy) {
            this.data = new Object[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);

            if (properties != null)
                this.attributes = (RowAttributes) properties.clone();
        } else {
            this.data = data;
            this.attributes = properties;
        }
    }

    public Object clone() {
        return clone(false);
    }

    /**
     * With copyPropertyValues true, each cell is stored unwrapped, so a PropertyValue cell becomes
     * its plain value and loses its properties. With false, the same cell objects are shared.
     */
    public Row clone(boolean copyPropertyValues) {
        Row clonedRow = new Row();
        clonedRow.index = this.index;
        if (this.attributes != null)
            clonedRow.attributes = ((RowAttributes) this.attributes.clone());
        if (this.data != null) {
            clonedRow.data = new Object[this.data.length];
            for (int i = 0; i < this.data.length; i++)
                clonedRow.data[i] = (copyPropertyValues ? getRawData(i) : this.data[i]);
        }
        return clonedRow;
    }

    /**
     * Two rows are equal when their first cells are equal, whatever the other cells or the
     * attributes hold.
     */
    public boolean equals(Object o) {
        if ((o == null) || (!(o instanceof Row)))
            return false;
        Object id1 = getId();
        Object id2 = ((Row) o).getId();

        return id1.equals(id2);
    }

    public Object getAttribute(String key) {
        if (this.attributes != null)
            return this.attributes.get(key);
        return null;
    }

    public RowAttributes getAttributes() {
        return this.attributes;
    }

    private RowAttributes getAttributesCopy() {
        return this.attributes != null ? (RowAttributes) this.attributes.clone() : null;
    }

    public int getColumnCount() {
        return this.data.length;
    }

    public Object[] getData() {
        return this.data;
    }

    public Object[] getDataCopy() {
        Object[] result = new Object[this.data.length];
        System.arraycopy(this.data, 0, result, 0, this.data.length);
        return result;
    }

    public Object getId() {
        return this.data[0];
    }

    public int getIndex() {
        return this.index;
    }

    public Number getNumber(int columnIndex) {
        return (Number) this.data[columnIndex];
    }

    public RowAttributes getOrCreateAttributes() {
        if (this.attributes == null)
            this.attributes = new RowAttributes();
        return this.attributes;
    }

    public Map getProperties() {
        return this.attributes == null ? null : this.attributes.getMap();
    }

    public Object getRawData(int index) {
        Object result = this.data[index];
        if ((result instanceof PropertyValue))
            result = ((PropertyValue) result).getValue();
        return result;
    }

    public String getString(int index) {

        Object v = this.data[index];
        // A Code cell yields its id. Any other cell is cast to String, so a non-string value
        // throws ClassCastException.
        if ((v instanceof Code))
        {
            return ((Code) v).getId();
        }
        return (String) this.data[index];
    }

    public Object getValue(int index) {
        return this.data[index];
    }

    public final boolean hasAttributes() {
        return this.attributes != null;
    }

    /**
     * A row counts as new while its id cell holds a TmpId.
     */
    public boolean isNew() {
        return this.data[0] instanceof TmpId;
    }

    /**
     * With no attributes yet, the map is handed to a new RowAttributes. Otherwise its entries are
     * added to the existing ones.
     */
    public void putProperties(Map values) {
        if (this.attributes == null) {
            this.attributes = new RowAttributes(values);
        } else
            this.attributes.putProperties(values);
    }

    public void readExternal(ObjectInput input)
            throws IOException, ClassNotFoundException {
        this.data = ((Object[]) input.readObject());
        this.attributes = ((RowAttributes) input.readObject());
    }

    public Object removeAttribute(String key) {
        if (this.attributes != null)
            return this.attributes.remove(key);
        return null;
    }

    public void setAttribute(String key, Object value) {
        if (this.attributes == null)
            this.attributes = new RowAttributes();
        this.attributes.set(key, value);
    }

    public void setAttributes(RowAttributes value) {
        this.attributes = value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setValue(int index, Object value) {
        this.data[index] = value;
    }


    public String toString() {
        int len = this.data.length;
        StringBuffer buf = new StringBuffer("Row [");
        for (int i = 0; i < len; i++) {
            buf.append(this.data[i]);
            if (i < len - 1)
                buf.append(", ");
        }
        buf.append(']');
        return buf.toString();
    }

    public void writeExternal(ObjectOutput output)
            throws IOException {
        output.writeObject(this.data);
        output.writeObject(this.attributes);
    }

    public static Comparator getComparator(int columnIndex, boolean descending) {
        return new RowComparator(columnIndex, descending);
    }

    public static Comparator getComparator(int[] columnIndices, boolean[] descending) {
        return new RowComparator(columnIndices, descending);
    }

    public static Comparator getComparator(Sort sort, SubfileDataInfo metadata) {
        return getComparator(sort, metadata.getColumnToIndexMap());
    }

    /**
     * Translates each sort column id into an array index through idToIndexMap and keeps its
     * direction. For example, a sort on ids mapped to 2 and 0 becomes indices {2, 0}. An id
     * missing from the map throws IllegalArgumentException.
     */
    public static Comparator getComparator(Sort sort, Map idToIndexMap) {
        int columnCount = sort.getColumnCount();
        int[] indexes = new int[columnCount];
        boolean[] dir = new boolean[columnCount];
        for (int i = 0; i < columnCount; i++) {
            Integer idx = (Integer) idToIndexMap.get(sort.getColumnId(i));
            if (idx == null) {
                throw new IllegalArgumentException("Unknown index for column " + sort.getColumnId(i));
            }
            indexes[i] = idx.intValue();
            dir[i] = sort.getColumnDirection(i);
        }
        return getComparator(indexes, dir);
    }

    public boolean isLeaf() {

        RowAttributes attributes = getAttributes();
        // A row with no attributes counts as a leaf.
        return (attributes == null) || (attributes.isLeaf());
    }

    public void setParentId(Object parentId) {
        getOrCreateAttributes().set(RowAttributes.PARENT_ID, parentId);
    }

    public Object getParentId() {
        return getAttribute(RowAttributes.PARENT_ID);
    }

    /**
     * Copies every metadata column into dataTransfer under its column id, taking the cell at the
     * index that metadata gives for that id.
     */
    private DataTransfer toDataTransfer(DataTransfer dataTransfer, SubfileDataInfo metadata) {

        for (int i = 0; i < metadata.getColumnCount(); i++) {
            String colId = metadata.getColumnId(i);
            dataTransfer.setObjValue(colId, this.getValue(metadata.getColumnIndex(colId)));
        }
        return dataTransfer;
    }

    /**
     * For each item name of detailDataTransfer, copies the matching column value from row's data.
     * Names with no match are left unchanged.
     */
    public DataTransfer fillDetailDataTransferBySubfileData(
            DataTransfer detailDataTransfer,
            Row row,
            SubfileDataInfo subfileMetadata) {

        DataTransfer rowDataTransfer = row.toDataTransfer(new DataTransfer(), subfileMetadata);

        java.util.Collection<String> columnSet = detailDataTransfer.getItemNames();
        for (String column : columnSet) {
            if (rowDataTransfer.getItem(column) != null)
                detailDataTransfer.setObjValue(column, rowDataTransfer.getObjValue(column));
            else {
                int separatorIndex;
                // For a name such as ORD_NAME, the part after the first underscore, NAME, is
                // tried. An underscore at position 0 is not treated as a separator.
                if (((separatorIndex = column.indexOf("_")) > 0)) {
                    // fall back to the column name without its prefix
                    String separatedColumn = column.substring(column.indexOf("_"));
                    separatedColumn = separatedColumn.replaceFirst("_", "");
                    if (rowDataTransfer.getItem(separatedColumn) != null)
                        detailDataTransfer.setObjValue(column, rowDataTransfer.getObjValue(separatedColumn));
                }
            }
        }
        return detailDataTransfer;
    }

}
