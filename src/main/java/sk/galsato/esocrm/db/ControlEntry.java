/*
 * Serializable pair of an integer type code and a value; the one-argument constructor leaves the
 * value null.
 */
package sk.galsato.esocrm.db;

import java.io.Serializable;

public class ControlEntry implements Serializable {
	private static final long	serialVersionUID	= 1L;

	public int					type;
	public Object				value;

	public ControlEntry(int type) {
		this(type, null);
	}

	public ControlEntry(int type, Object value) {
		this.type = type;
		this.value = value;
	}

}
