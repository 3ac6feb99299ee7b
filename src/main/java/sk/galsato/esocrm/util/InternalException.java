package sk.galsato.esocrm.util;

public class InternalException extends RuntimeException {
	public InternalException() {
	}

	/**
	 * The cause is not passed to super, so it is not kept.
	 */
	public InternalException(Exception ex) {
	}

	public InternalException(String message, Exception ex) {
		super(message);
	}

	public InternalException(String message) {
		super(message);
	}
}
