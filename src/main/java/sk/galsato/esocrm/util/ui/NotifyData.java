/*
 * Serializable holder of an operation name and optional params, which stay null with the
 * one-argument constructor. A non-null params must also be Serializable.
 */
package sk.galsato.esocrm.util.ui;

import java.io.Serializable;

public class NotifyData implements Serializable {
	private static final long serialVersionUID = 2209960541793682619L;
	public String operation;
	public Object params;

	public NotifyData(String operation) {
		this.operation = operation;
	}

	public NotifyData(String operation, Object params) {
		this.operation = operation;
		this.params = params;
	}
}
