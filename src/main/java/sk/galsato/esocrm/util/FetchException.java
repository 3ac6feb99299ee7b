package sk.galsato.esocrm.util;

import java.util.Arrays;
import java.util.List;

/**
 * Asks the detail view to open the fetch with the given id instead of showing a message.
 */
public class FetchException extends DBException {

	public FetchException(String fetchId) {
		super(fetchId);
		// The fetch id is kept as the only field name.
		setFieldName(new String[] {fetchId});
	}

	public List<String> getFieldNames() {
		// A fixed-size list backed by the field-name array, holding the fetch id.
		return Arrays.asList(getFieldName());
	}
}
