/*
 * Writes each record formatted by its Formatter to standard output, printing while holding this
 * handler's lock; flush and close do nothing, so there is no buffered output to release.
 */
package sk.galsato.esocrm.logging;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class SystemOutLoggerHandler
  extends Handler {

  public SystemOutLoggerHandler(Formatter formatter){
    setFormatter(formatter);
  }
  
  public SystemOutLoggerHandler() {
    this(new BasicFormatter());
  }
  
  public void publish(LogRecord rec) {
     String finalMessage = getFormatter().format(rec);
     synchronized (this){ 
     System.out.println(finalMessage);
     }     
  }

	public void close() throws SecurityException {
	}

	public void flush() {
	}

  
}
