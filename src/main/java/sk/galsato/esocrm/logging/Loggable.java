package sk.galsato.esocrm.logging;

/**
 * This interface is required for any object
 * that should be logged with the LogUtil utility.<br>
 * Main purpose is to clarify what message should be
 * presented inside the log entry.<br>
 */

public interface Loggable
{
   /**
    Returns the message that should be logged
   */
   String getLogMessage();
}
