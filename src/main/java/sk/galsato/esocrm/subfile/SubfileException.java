package sk.galsato.esocrm.subfile;

public 
class SubfileException extends Exception {

    /**
     * Kept in its own field rather than passed to Exception, so getCause does not return it.
     */
    private Exception cause;

    public SubfileException(Exception cause) {
        this.cause = cause;
    }

}
