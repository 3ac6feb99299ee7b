package sk.galsato.esocrm.util;

public class InternalException extends RuntimeException {
	public InternalException() {
	}

	/**
	 * The cause is passed to super, so it is kept.
	 */
	public InternalException(Exception ex) {
		super(ex);
	}

	public InternalException(String message, Exception ex) {
		super(message, ex);
	}

	public InternalException(String message) {
		super(message);
	}
}
