/*
 * Holds only kod, which nothing here sets. Externalization writes and reads just that one object,
 * and clone gives a shallow copy sharing the same string.
 */
package sk.galsato.esocrm.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The user an OORSetting belongs to; its code prefixes log lines.
 */
public class User implements Externalizable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String kod;

	/**
	 * Externalizable needs this public no-argument constructor to rebuild the object before
	 * readExternal.
	 */
	public User() {
	}

	public String getKod() {
		return kod;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		kod = (String) in.readObject();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(kod);
	}

	@Override
	public String toString() {
		return "USER:" + kod;
	}
}
