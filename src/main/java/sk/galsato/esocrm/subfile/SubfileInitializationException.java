/*
 * Signals a subfile definition problem, such as SubfileInfo rejecting a duplicate column group id,
 * with an optional message and cause.
 */
package sk.galsato.esocrm.subfile;

import sk.galsato.esocrm.util.InternalException;

public 
class SubfileInitializationException extends InternalException {

    private Exception cause;

    public SubfileInitializationException() {
    }

    public SubfileInitializationException(String msg) {
        super(msg);
    }
    
    public SubfileInitializationException(String msg, Exception cause) {
        super(msg);
        // The cause goes only into this field; super gets just the message.
        this.cause = cause;
    }

}
