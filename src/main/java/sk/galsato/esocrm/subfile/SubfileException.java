package sk.galsato.esocrm.subfile;

public 
class SubfileException extends Exception {

    /**
     * Kept in its own field and also passed to Exception, so getCause returns it.
     */
    private Exception cause;

    public SubfileException(Exception cause) {
        super(cause);
        this.cause = cause;
    }

}
