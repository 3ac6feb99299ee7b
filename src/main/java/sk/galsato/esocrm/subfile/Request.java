/*
 * Abstract base for requests whose name is the runtime class name. By default they carry no
 * arguments and write nothing during serialization. Subclasses such as InitRequest call these read
 * and write methods before handling their own fields.
 */
package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class Request
		implements Externalizable {
	private static final long serialVersionUID = 2238234516613602783L;
	public static final String CUSTOM_FILTER = "customFilter";
	public static final String FIND_DB_COLUMN_INFO = "findDbColumnInfo";
	public static final String FIND_ENTITY = "findEntity";
	public static final String FIND_ENTITY_IN_SUBFILE = "findEntityInSubfile";
	public static final String COMPLETE_FIELDS = "completeFields";
	public static final String SET_CUSTOM_COLUMNS = "setCustomColumns";

	public String getName() {
		return getClass().getName();
	}

	/**
	 * Default for a request with no arguments: null for every pos.
	 */
	public Object getArgument(int pos) {
		return null;
	}

	public int getArgumentCount() {
		return 0;
	}

	public void readExternal(ObjectInput input)
			throws IOException, ClassNotFoundException {
	}

	public void writeExternal(ObjectOutput output)
			throws IOException {
	}
}
