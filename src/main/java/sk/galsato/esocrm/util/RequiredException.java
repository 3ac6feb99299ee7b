package sk.galsato.esocrm.util;

/**
 * A required field has no value. The field name is kept as getFieldName()[0].
 */
public class RequiredException extends DBException {

	public RequiredException(String description) {
		// Without a field name, only the description tells which field is empty.
		super(description);
	}

	public RequiredException(String description, String fieldName) {
		super(description);
		// A one-element array, as getFieldName()[0] expects.
		setFieldName(new String[] {fieldName});
	}

	public RequiredException(Message message) {
		super(message);
	}

	public RequiredException(Message message, String fieldName) {
		super(message);
		setFieldName(new String[] {fieldName});
	}
}
