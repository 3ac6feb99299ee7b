package sk.galsato.esocrm.subfile;

import java.io.Serializable;

/**
 * Handler priradeny k {@link DialogInfo}.
 */
public interface Handler extends Serializable {
    /**
     * Receives the dialog result; it may throw, and the caller has to handle the error.
     */
    public void handle(Object dialogResult) throws Exception;
}
