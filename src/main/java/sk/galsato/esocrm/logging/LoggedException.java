package sk.galsato.esocrm.logging;

/**
 *  Exception that keeps track of whether and under which id it has been logged.
 **/
public interface LoggedException {


   /**
    * Get id of the entry which was printed in the application
    * log for this exception or null if the exception info is not logged.
    * @return String
    */
   String getLogId();


   /**
    * Get the nested exception, i.e. the original cause
    * @return the nested exception or null if this
    *    is the original exception
    */
  public Throwable getCausedBy();


   /**
    * Set to true that this entire exception has been logged.<br>
    * Purpose: detect if below exceptions (stacked exceptions)
    * has been already logged.
    */
   public void setLogged();

   /**
    * Get flag indicating that this entire exception has been logged.<br>
    * Purpose: detect if below exceptions (stacked exceptions)
    * has been already logged
    */
   public boolean isLogged();

   /**
    * Set ID of the entry which was printed in the application
    * log for this exception.
    */
   void setLogId(String logId);


}
