/*
 * Holds a named, ordered list of column ids, a count of fixed columns and a localization id. The
 * list is built with addColumnId. Externalizable writes and reads the fields in one fixed order:
 * id, locId, fixed count, column count, then each column id as UTF.
 */
package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UserColumnGroup implements Externalizable {

	public static final String REMEMBERED_COLUMNS = "rememberedColumnsFor";
	
	private int fixed;
	private String id;
	private String locId;
	/**
	 * Raw list of String column ids, created only by the two-argument constructor and by
	 * readExternal.
	 */
	private ArrayList ids;
	
	public UserColumnGroup () {
		
	}
	
	public UserColumnGroup (String id,String locId) {
		if (id==null)
			throw new IllegalArgumentException("Id is null");
		// A null locId becomes an empty string, so writeUTF in writeExternal always gets a
		// non-null value.
		if (locId==null)
			locId = "";
		this.id = id;
		this.locId = locId;
		ids = new ArrayList();
	}
	
	public void addColumnId (String colId) {
		ids.add(colId);
	}
	
	public int getColumnCount () {return ids.size();}
	
	public String getColumnId (int index) {
		return (String)ids.get(index);
	}
	
	public List getColumnIds () {
		// Read-only view over the live list, so later addColumnId calls show through it.
		return Collections.unmodifiableList(ids);
	}
	
	public int getFixedCount () {return fixed;}
	
	public String getId () {return id;}
	
	public String getLocId () {return locId;}
	
	public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException {
		id = in.readUTF();
		locId = in.readUTF();
		fixed = in.readInt();
		int size = in.readInt();
		ids = new ArrayList(size);
		for (int i=0;i<size;i++)
			ids.add(in.readUTF());
	}
	
	public void setFixedCount (int fixed) {this.fixed = fixed;}
	
	public String toString () {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("UserColumnGroup [Id=");
		sbuf.append(id);
		sbuf.append(", LocId=");
		sbuf.append(locId);
		sbuf.append(", Columns=");
		sbuf.append(ids);
		sbuf.append("]");
		return sbuf.toString();
	}
	
	public void writeExternal (ObjectOutput out) throws IOException {
		out.writeUTF(id);
		out.writeUTF(locId);
		out.writeInt(fixed);
		int size = getColumnCount();
		out.writeInt(size);
		for (int i=0;i<size;i++)
			out.writeUTF(getColumnId(i));
	}

	/**
	 * The null check covers an object made by the no-arg constructor before readExternal has run.
	 */
	public void clearIds() {
		if (ids != null) {
			ids.clear();
		}		
	}
	
}
