/*
 * Holds a pair of a code type and a code id, with the text form "type:id". Equality and hashing
 * use both parts, and valueOf parses the text form back into a Code. Externalizable writes the two
 * strings in order, so readExternal must read them in the same order.
 */
package sk.galsato.esocrm.text;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class Code implements Externalizable {

	private static final long serialVersionUID = 5747105948648827463L;
	private String type, id;

	/**
	 * Externalizable needs this constructor: it creates the object, then readExternal fills the
	 * fields. Until then both fields are null, so hashCode and equals need readExternal to have
	 * run first.
	 */
	public Code() {
	}

	public Code(String type, String id) {
		if (type == null) {
			throw new IllegalArgumentException("Type is null");
		} else if (id == null) {
			throw new IllegalArgumentException("Code id is null");
		}
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public int hashCode() {
		return type.hashCode() * 37 + id.hashCode();
	}

	public boolean equals(Object that) {
		if (that == this) {
			return true;
		} else if (!(that instanceof Code)) {
			return false;
		}
		Code code = (Code) that;
		return type.equals(code.getType()) && id.equals(code.getId());
	}

	/**
	 * Unwraps a Code to its id and passes any other value, including null, through unchanged.
	 */
	public static Object getId(Object o) {
		return o instanceof Code ? ((Code) o).getId() : o;
	}

	public String toString() {
		return type + ':' + id;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(type);
		out.writeObject(id);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		type = (String) in.readObject();
		id = (String) in.readObject();
	}

	public static Code valueOf(String s) {
		int index = s.indexOf(':');
		if (index < 0) {
			throw new IllegalArgumentException("Invalid format: " + s);
		}
		// Splits at the first colon, so "A:B:C" gives type A and id "B:C", and "A:" gives an empty
		// id.
		return new Code(s.substring(0, index), s.substring(++index, s.length()));
	}
}
