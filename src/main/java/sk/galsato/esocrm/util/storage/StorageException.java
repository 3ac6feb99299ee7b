/*
 * Checked storage error; the two-argument form keeps its cause in a separate field, read back
 * through getDetail.
 */
package sk.galsato.esocrm.util.storage;

public class StorageException extends Exception {
	private Throwable _detail;
	
	public StorageException() {
		super();	
	}
	
	public StorageException(String message) {
		super(message);
	}
	
	public StorageException(String message, Throwable detail) {
		super(message);
		
		_detail = detail;
	}
	
	public Throwable getDetail() {
		return _detail;
	}
}
