/*
 * Exception type derived from RequiredException; the no-argument constructor supplies a fixed
 * Message, the others pass message and optional key straight to the parent.
 */
package sk.galsato.esocrm.util;

public class WrongValueException extends RequiredException {
    public WrongValueException() {
        this(new Message("msg$MSGI0007"));
    }
    public WrongValueException(String message) {
        super(message);
    }
    public WrongValueException(String message, String key) {
        super(message, key);
    }
    public WrongValueException(Message message) {
        super(message);
    }
    public WrongValueException(Message message, String key) {
        super(message, key);
    }
}
