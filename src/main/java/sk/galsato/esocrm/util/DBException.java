/*
 * Checked exception from database access that can carry a Message next to its plain text, plus
 * field names, a system-error flag and ids used by logging. A set Message takes over getMessage
 * and the localized text; otherwise the text given to the super constructor is used. Whether it
 * has been logged is tied to ENV_ID, so setLogged marks it as logged only for the current class
 * load.
 */
package sk.galsato.esocrm.util;

import sk.galsato.esocrm.logging.LoggedException;

/**
 * Exceptions which have originated in DBAccess methods.
 */
public class DBException extends Exception
        implements LoggedException {
	/**
	 * Fixed when the class loads; a logged exception carried into another class load, for example
	 * by serialization, reads as not logged there.
	 */
	private static final String ENV_ID = String.valueOf(System.currentTimeMillis());
	private Object _internalId;
	private boolean _systemException;

	// cislo chyby
	private String logId = String.valueOf(System.currentTimeMillis());
	private String loggedEnvId;


	protected Message message;

	public DBException() {
		super();
	}

	public DBException(String description) {
		super(description);
		this.message = new Message(description);
	}

	public DBException(String msgId, Object params) {
		super(msgId);
		this.message = new Message(msgId,params);
	}

	public DBException(String msgId, Object[] params) {
		super(msgId);
		this.message = new Message(msgId,params);
	}

	public DBException(Message m) {
		super(m.getMsgId());
		this.message = m;
	}

	public Message getEsoMessage() {
		return this.message;
	}

	public void setEsoMessage(Message m) {
		this.message = m;
	}


	private String []fieldName;

	public String []getFieldName() {
		return fieldName;
	}

	public String getLocalized(StringLocalizer loc) {
		return getLocalized(loc,null);
	}

	public String getLocalized(StringLocalizer loc, Formats format) {
		String retValue = null;
		if (this.message != null) {
			retValue = message.getLocalized(loc,format);
		}
		return retValue;
	}

	/**
	 * Prefers the Message text, so a later setMessage, setEsoMessage or setDescription changes
	 * what getMessage returns.
	 */
	public String getMessage() {
		String retValue = null;
		if (this.message != null) {
			retValue = message.toString();
		} else {
			retValue = super.getMessage();
		}
		return retValue;
	}

	public boolean hasMessage() {
		return this.message != null;
	}

	public void setDescription(String description) {
		this.message = new Message(description);
	}

	public void setFieldName(String []fieldName) {
		this.fieldName = fieldName;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public void initInternalId() {
		if (_internalId == null)
			_internalId = new Long(System.currentTimeMillis());
	}

	public Object getInternalId() {
		return _internalId;
	}

	public String getLogId() {
		return this.logId;
	}

	public boolean isLogged() {
		return ENV_ID.equals(loggedEnvId);
	}

	public void setLogged() {
		this.loggedEnvId = ENV_ID;
	}

	public Throwable getCausedBy() {
		return getCause();
	}

	public boolean isSystemException() {
		return _systemException;
	}

	public void setSystemException(boolean systemException) {
		_systemException = systemException;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}
}
