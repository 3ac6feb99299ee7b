/*
 * Pairs a message resource id with optional parameter rows, which stay null with the one-argument
 * constructor.
 */
package sk.galsato.esocrm.util.ui;

public class MessageParams {
	public int messageId;
	public String[][] messageParams;

	public MessageParams(int messageId) {
		this.messageId = messageId;
	}

	public MessageParams(int messageId, String[][] messageParams) {
		this.messageId = messageId;
		this.messageParams = messageParams;
	}
}
