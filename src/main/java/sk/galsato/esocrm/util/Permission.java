/*
 * Holds a permission as three strings, id, authority and value, with constants for the value
 * letters. The three-argument constructor turns null arguments into empty strings, but the
 * no-argument constructor, readExternal and setAuthority can leave nulls in place. Externalization
 * writes and reads the strings in the fixed order id, authority, value.
 */
package sk.galsato.esocrm.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Contains permission's data.
 */
public final class Permission implements Externalizable, Cloneable {
	public Permission() {}
	
	/**
	 * @param id
	 * @param menuItemId
	 * @param value
	 */
	public Permission(String id, String menuItemId, String value) {
		  // Nulls become "", so an instance built here returns non-null from every getter until
		  // setAuthority is given null.
		  if (menuItemId == null) {
			  menuItemId = "";
		  }
		  if (value == null) {
			  value = "";
		  }
		  
		  if (id == null) {
			  id = "";
		  }
		  this.id = id;
		  // The menuItemId argument is stored as the authority.
		  this.authority = menuItemId;
		  this.value = value;
	}	
	
	/**
	 * @return the authority
	 */
	public String getAuthority() {
		return authority;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Must read in the same order that writeExternal writes.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		id = (String)in.readObject();
		authority = (String)in.readObject();
		value = (String)in.readObject();		
	}

	@Override
	public String toString() {
		return "Permission [Id=" + id + ", Authority=" + authority + ", Value=" + value +"]";
	}

	public void writeExternal(ObjectOutput out) throws IOException {
	    out.writeObject(id);
	    out.writeObject(authority);  
	    out.writeObject(value);		    
	}
	  
	// members
	private String id;
	private String authority;
	private String value;

	private static final long serialVersionUID = 8292625022256167920L;
	
	public static final String VALUE_S = "S";
	public static final String VALUE_P = "P";
	public static final String VALUE_O = "O";
	public static final String VALUE_I = "I";
	public static final String VALUE_A = "A";
/**
 * @param menuItemId the authority to set
 */
public void setAuthority(String menuItemId) {
	// Unlike the constructor, this setter does not replace null.
	this.authority = menuItemId;
}
@Override
public Object clone() throws CloneNotSupportedException {
    // Copies field by field; the copy shares the same String instances, which cannot change.
    return super.clone();
}
}
