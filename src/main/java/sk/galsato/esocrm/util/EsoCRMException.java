/*
 * Subtype of DBException with no state of its own; each constructor forwards its arguments to the
 * DBException constructor of the same shape.
 */
package sk.galsato.esocrm.util;

public class EsoCRMException extends DBException {

	private static final long serialVersionUID = 8028451098327323349L;

	public EsoCRMException() {
		super();
	}

	public EsoCRMException(Message m) {
		super(m);
	}
	
	public EsoCRMException(String msgId, Object params) {
		super(msgId,params);
	}
	
	public EsoCRMException(String msgId, Object[] params) {
		super(msgId,params);
	}
	public EsoCRMException(String description) {
		super(description);
	}
	
}
