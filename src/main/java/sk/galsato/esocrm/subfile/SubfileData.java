/*
 * Holds a page of subfile rows together with its data info, column count, a small properties map
 * and a bit-packed state of first, last and fast-serialization flags. Pages can be appended,
 * sliced, trimmed, sorted or reversed, and the first and last flags follow append, subData and
 * trimToSizeFromEnd so a caller knows whether the start or end of the result set is included.
 * Serialization writes and reads the fields in one fixed order through Externalizable.
 */
package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.util.Util;

/**
 * Transfer object storing subfile data in rows.
 */
public class SubfileData implements Externalizable, Cloneable {

	private static final long serialVersionUID = -3993186539521519351L;

	public static final String ROW_UPDATED_OK = "common$rowUpdatedOK";
	public static final String ROW_WRITTEN_OK = "common$rowWrittenOK";

	/**
	 * Set once at class load; when true the fast-serialization flag is never reported as set and
	 * cannot be changed.
	 */
	private static boolean NO_FAST_SERIALIZATION = false;

	/**
	 * Bit values combined in state; first and last together give 3.
	 */
	private static final int FLAG_FIRST = 1;

	private static final int FLAG_LAST = 2;

	private static final int FLAG_USING_FAST_SERIALIZATION = 4;

	private List rows = new ArrayList();

	private SubfileDataInfo info;

	private short columnCount;

	private short state;

	/**
	 * Created lazily by setProperty, so it stays null until a preferred row or column is set.
	 */
	private Map properties;

	static {
		// Only a property value of "false", in any letter case, turns fast serialization off; an
		// absent property leaves it on.
		if ("false".equalsIgnoreCase(System.getProperty(SubfileData.class.getName() + ".fastSerialization"))) {
			NO_FAST_SERIALIZATION = true;
			Util.log(SubfileData.class.getName(), "Fast serialization off..");
		}
	}

	public static SubfileData append(SubfileData a, SubfileData b){
		// A null first argument returns b unchanged; otherwise b's rows are added to a and a is
		// returned.
		if (a==null) return b;
		a.append(b);
		return a;
	}

	public SubfileData(){}

	public SubfileData(boolean isFirst, boolean isLast){
		// The arguments set the first and last flags of the new instance.
		setFirst(isFirst);
		setLast(isLast);
	}

	public void addRow(Row row){
		this.rows.add(row);
	}

	public void insertRow(Row row){
		this.rows.add(0, row);
	}

	public void append(SubfileData other){
		// Rows are added by reference, not copied; the flags are ORed, so the combined page is
		// first or last if either part was.
		for (int i=0; i < other.getRowCount(); ++i){
			this.rows.add(other.getRow(i));
		}
		this.setLast(this.isLast() || other.isLast());
		this.setFirst(this.isFirst() || other.isFirst());
	}

	public Object clone(){
		// Rows are copied via Row.clone into a new list while info is shared; properties are not
		// carried over.
		SubfileData clone = new SubfileData();
		clone.columnCount = this.columnCount;
		clone.info = this.info;
		clone.state = this.state;
		if (this.rows != null){
			int rcount = this.rows.size();
			clone.rows = new ArrayList(rcount);
			for (int i=0; i < rcount; ++i){
				Row r = (Row) this.rows.get(i);
				clone.rows.add(r.clone());
			}
		}

		return clone;
	}

	public int getColumnCount(){
		return columnCount;
	}

	public SubfileDataInfo getDataInfo() {
		return info;
	}

	public Object getObject(int rowNum, String id){
		if (info == null){
			throw new IllegalArgumentException("Data info is null");
		}
		Row row = getRow(rowNum);
		// The column position comes from the data info; a negative index or one beyond this row's
		// column count is rejected with IllegalArgumentException.
		int index = info.getColumnIndex(id);
		if (index >= row.getColumnCount() || index < 0){
			throw new IllegalArgumentException("Invalid id, id=" + id);
		}
		return row.getRawData(index);
	}

	/**
	 * Convenience method, useful when there is only one row in result set
	 * return the first row columns data
	 *
	 * @param id column id
	 * @return object at row 0 and column with id id
	 */
	public Object getObject(String id){
		return getObject(0, id);
	}

	public String getPreferredColumnId(){
		return (String) getProperty("preferredColumnId");
	}

	public int getPreferredRow(){
		Number res = (Number) getProperty("preferredRow");
		// -1 means no preferred row was set.
		return res == null ? -1 : res.intValue();
	}

	private Object getProperty(String name){
		if (properties == null){
			return null;
		}
		return properties.get(name);
	}

	public Row getRow(int i){
		return (Row) rows.get(i);
	}

	public int getRowCount(){
		return rows.size();
	}

	public boolean isFirst(){
		return (state & FLAG_FIRST) != 0;
	}

	public boolean isLast(){
		return (state & FLAG_LAST) != 0;
	}

	public boolean isUsingFastSerialization(){
		// The static switch wins over the stored bit.
		if (NO_FAST_SERIALIZATION){
			return false;
		}
		return (state & FLAG_USING_FAST_SERIALIZATION) != 0;
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields are read in exactly the order writeExternal writes them: properties, info, column
		// count, state, rows; changing one side alone breaks the stream.
		properties = (Map) in.readObject();
		info = (SubfileDataInfo) in.readObject();
		columnCount = in.readShort();

		state = in.readShort();
		rows = (List) in.readObject();
	}

	public Row removeRow(int row){
		return (Row) rows.remove(row);
	}

	public void removeAllRows(){
		rows.clear();
	}

	public void setRows(List rows){
		this.rows = rows;
	}

	public void reverse(){
		// Reverses in place; the first and last flags are not swapped.
		Collections.reverse(this.rows);
	}

	public void setColumnCount(int columnCount){
		// Stored as short, so counts above 32767 wrap.
		this.columnCount = (short) columnCount;
	}

	public void setDataInfo(SubfileDataInfo info){
		this.info = info;
	}

	public void setFirst(boolean isFirst){
		setFlag(FLAG_FIRST, isFirst);
	}

	private void setFlag(int flag, boolean set){
		// Example: state 3 with FLAG_LAST cleared gives 3 & ~2 = 1, leaving only first.
		if (set){
			state = (short) (state | flag);
		} else {
			state = (short) (state & ~flag);
		}
	}

	public void setLast(boolean isLast){
		setFlag(FLAG_LAST, isLast);
	}

	public void setPreferredColumnId(String id){
		setProperty("preferredColumnId", id);
	}

	public void setPreferredRow(int row){

		setProperty("preferredRow", new Integer(row));
	}

	private void setProperty(String name, Object value){
		if (properties == null){
			properties = new HashMap();
		}
		properties.put(name, value);
	}

	public void setRow(int index, Row row){
		rows.set(index, row);
	}

	public void setUsingFastSerialization(boolean use){
		if (NO_FAST_SERIALIZATION){
			return;
		}
		setFlag(FLAG_USING_FAST_SERIALIZATION, use);
	}

	/**
	 * Creates and returns new objects containing rows starting with row #from (inclusive) to row #to (exclusive)
	 * @param from the start of sub data including row # = from
	 * @param to and end of sub data excluding row #to
	 * @return new sub data
	 */
	public SubfileData subData(int from, int to){
		SubfileData result = new SubfileData();
		// Rows are shared with this instance, not copied; the first flag is kept only for a slice
		// starting at 0.
		if (from == 0 && isFirst()){
			result.setFirst(true);
		}
		// The last flag is carried over only when to equals the row count, as to is exclusive.
		if (to == getRowCount() && isLast()){
			result.setLast(true);
		}
		for (int i = from; i < to; ++i){
			result.addRow(getRow(i));
		}
		return result;
	}

	public String toString(){
		StringBuffer res = new StringBuffer();
		res.append("Rows: ");
		res.append(getRowCount());
		res.append("\n");

		for (int r = 0; r < getRowCount(); ++r){
			Object[] row = getRow(r).getData();
			for (int i = 0; i < row.length; ++i)
				{
					res.append('[').append(row[i]!=null?row[i].toString():"null").append("] ");
				}
			res.append("\n");
		}
		return res.toString();
	}

	/**
	 * Odstrani riadky od konca tak, aby ich zostalo najviac maxSize.
	 *
	 * @param maxSize
	 * 	maximalny pocet riadkov
	 */
	public void trimToSizeFromEnd(int maxSize) {
		if (rows.size() <= maxSize) {
			return;
		}
		final int size = rows.size();
		// Removing from the highest index down avoids shifting. Example: 10 rows and maxSize 7
		// remove indices 9, 8 and 7; the last flag is cleared because the tail is no longer
		// included.
		for (int i = 0; i < size - maxSize; i++) {
			rows.remove(size - i - 1);
		}
		setLast(false);
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		int count = getColumnCount();
		out.writeObject(properties);
		out.writeObject(info);
		// The column count is written as a short, matching readShort in readExternal.
		out.writeShort(count);
		out.writeShort(state);

		out.writeObject(rows);
	}

	public void sort(Comparator comp){
		// Sorting a copy and swapping it in leaves any list passed earlier to setRows in its old
		// order.
		List sortedRows = new ArrayList(this.rows);
		Collections.sort(sortedRows,comp);
		this.rows = sortedRows;
	}
}
