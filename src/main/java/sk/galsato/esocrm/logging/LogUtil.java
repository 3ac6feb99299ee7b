package sk.galsato.esocrm.logging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import sk.galsato.esocrm.util.ClassUtil;
import sk.galsato.esocrm.util.Util;

/** <code>LogUtil</code> is Java logging facilities based utility class.<br>
 *  It adds several features to native Java logging facilities:<br>
 *  <li>Each log record is sent to the ESO logger (or its child logger) and to the named logger.<br>
 *  <li>Automatic inclusion of exception stacktrace.<br>
 *  <li>Accepts Loggable & LoggedException interfaces.<br>
 *  The instance methods are reached through the <code>LogUtil</code> singleton's instance
 *  returned by <code>getInstance()</code>.<br>
 */
public class LogUtil {

	/**
	 * Unused within this class.
	 */
	protected static final String OOR_PARAMETER = "oor";

	// This is the DEFAULT logger name
	public static final String DEFAULT_LOGGER_NAME = "ESO";
  public static final String DEFAULT_LOGGER_NAME_PREFIX = DEFAULT_LOGGER_NAME + ".";

	/**
	 * Unused within this class.
	 */
	protected static final String LOGGERS_NAME_LIST = "loggersNameList";
	
	// flag indicating if the logging has been initialized yet	
	static boolean LOGGING_INITIALIZED = false;

	// the singleton instance
	protected static LogUtil _instance;

	// strong reference keeping the configured ESO logger alive
	private static Logger esoLogger;

	/** constructor for this class is protected
	 *	to enforce the create instance through the getInstance() method 
	 */
	protected LogUtil(){
		// Runs once per construction, so initInstance() repeats it each time it is called.
		init();
	}

	/** initializes the LogUtil singleton object instance */
	protected void init(){
		// If LoggingConfig already configured the ESO logger, its handlers and level are kept.
		// Otherwise a console handler is installed here.
		if(!LOGGING_INITIALIZED){
			initInternal();
		}
	}

	/** initializes the LogUtil singleton internally */
	protected void initInternal(){
		// Rebuilds the ESO logger setup. reset() calls it again, so every step has to be
		// repeatable without stacking handlers.
		Logger logger = getLogger(DEFAULT_LOGGER_NAME);
		esoLogger = logger;
			
		// remove all any applicable handlers from default logger 
		clearHandlers(logger);
		
		// The level is set through setLoggerLevel, so existing loggers named "ESO.*" are reset to
		// INFO as well, not only ESO itself.
		String loggerName = logger.getName();
		setLoggerLevel(loggerName, Level.INFO);
			
		// make sure the log records are not passed to the parent handlers
		logger.setUseParentHandlers(false);
			
		// Exactly one handler is left after this, because clearHandlers ran first. Calling this
		// twice therefore never prints a record twice.
		logger.addHandler(new SystemOutLoggerHandler(createSystemOutFormatter()));
	}

	/*
	 * Creates and returns a new instance of Formatter that was chosen for exclusive use by LogUtil logging.
	 * This method exists to be overriden by classes that extend LogUtil.
	 */
	protected Formatter createSystemOutFormatter() {
		return new BasicFormatter();
	}
	
	/*
	 * Clears all the handlers of the logger that is passed as parameter "logger".
	 * If there is no any handler, then there is nothing to clear so nothing happens.
	 */
	protected void clearHandlers(Logger logger){
		// Each handler is closed before removal so it can release any stream it holds. Closing a
		// SystemOutLoggerHandler does nothing.
		Handler[] handleArray = logger.getHandlers();
		if (handleArray != null) {
			for (int i = 0; i < handleArray.length; i++) {
				Handler handle = handleArray[i];
				handle.close();
				logger.removeHandler(handle);
			}
		}
	}
	
	/**Returns a logger instance who's name is identical to the passed in loggerName parameter
	 * only if this logger is enabled for the logger Level parameter.*/
	protected Logger getLoggerIfEnabledForLevelOrNull(String loggerName, Level level){
		// With a null name no logger is created. This is how the second slot of getLoggers stays
		// empty when no logName is given.
		if(loggerName == null)
			return null;
		Logger logger = getLogger(loggerName);
		// isLoggable also checks inherited levels, so a logger with no level of its own follows
		// its parent. For example, "ESO.EC" with no level follows ESO's INFO.
		if(logger.isLoggable(level))
			return logger;
		return null;
	}

	/**Standard java.util.logging.Logger.getLogger() method.
	 * It exists in this class to isolate all usages of Logger.getLogger(String name).*/
	protected final Logger getLogger(String name){
		return Logger.getLogger(name);
	}
							
	/**Returns a logger with name constructed from the a + b + c parameters.
	 * The achieved logger name is attempted to match with exprected log level, and if it does not match,
	 * another attempt to access the logger by its name consisting of (a+c) components is performed.
	 * If this attempt fails, then null is returned.*/
	protected Logger getLogger(String a, String b, String c, Level level){
		// A null b drops the middle part. With a="ESO", b=null, c="EC" both abc and ac become
		// "ESO.EC", so the fallback just retries the same name.
		String abc = (b==null? a : (a+"."+b));
		String ac = a+"."+c;
		// A null c leaves abc as just a, or a.b. A null a with null b and c gives a null name and
		// therefore a null result.
		abc = (c==null? abc : (abc + "."+c));
		Logger logger = getLoggerIfEnabledForLevelOrNull(abc, level);
		if(logger != null)
			return logger;
		else if (c != null)
			return getLoggerIfEnabledForLevelOrNull(ac, level);
		else
			return null;
	}
			
	/** 
   * For each non-null <code>java.util.logging.Logger</code> in the array
   * the following activities take place:<br>
   * <li>retrieve formatted message via <code>getLogMessage()</code> 
   *     method of <code>Loggable</code> interface (only once),
   * <li>create the <code>java.util.logging.LogRecord</code><br>
   * <li>optionally set parameter
   *     belonging to some <code>sk.galsato.esocrm.logging.LogRecordParms</code><br>
   * <li>set further details in <code>java.util.logging.LogRecord</code><br>
   * <li>send if forth to <code>java.util.logging.Logger</code>.<br>
   * <code>sk.galsato.esocrm.logging.LogRecordParms</code>[] optional parameter can be passed in
   * as the last parameter.<br>
   */
	protected void log(Logger loggerArray[],
                     Level level,
										 String className,
                     String methodName,
										 Loggable message,
                     Throwable exception,
                     LogRecordParms[] logRecordParmsArray){
		// One record is built per enabled logger, because each record carries that logger's name
		// and its own parameters.
		LogRecord logRecord;
		String msg = null;
		// loggerArray must not be null. If logRecordParmsArray is given, it must be at least as
		// long as loggerArray, since it is indexed in parallel.
		for(int loggerIndex=0; loggerIndex<loggerArray.length; loggerIndex++){
			if(loggerArray[loggerIndex] != null){
				// getLogMessage is called lazily and at most once. When every logger is null,
				// because none is enabled for the level, the message is never built.
				if(msg == null){ // get the message if not gotten yet
					msg = message.getLogMessage();
				}
        LogRecordParms loggerParms =
        logRecordParmsArray != null ? logRecordParmsArray[loggerIndex] : null;
				logRecord = createLogRecord(level, className, methodName, msg, loggerParms, exception);
				// Without this the record would carry no logger name, and a formatter could not
				// tell the ESO copy from the named-logger copy.
				logRecord.setLoggerName(loggerArray[loggerIndex].getName());
				loggerArray[loggerIndex].log(logRecord);
			}			
		}
		// The exception is marked as logged even when no logger accepted the record. A null
		// exception is ignored.
		setLoggedFlag(exception);
	}
	
	/** 
   * For each non-null <code>java.util.logging.Logger</code> in the array
   * the following activities take place:<br>
   * <li>create the <code>java.util.logging.LogRecord</code><br>
   * <li>optionally set parameter
   *     belonging to some <code>sk.galsato.esocrm.logging.LogRecordParms</code><br>
   * <li>set further details in <code>java.util.logging.LogRecord</code><br>
   * <li>send if forth to <code>java.util.logging.Logger</code>.<br>
   * <code>sk.galsato.esocrm.logging.LogRecordParms</code>[] optional parameter can be passed in
   * as the last parameter.<br>
   */
	protected void log(Logger loggerArray[],
										 Level level,
									   String className,
                     String methodName,
									   String message,
                     Throwable exception,
                     LogRecordParms[] logRecordParmsArray){
		LogRecord logRecord;
		// Same as the Loggable variant, but the message is already a String. A null message is
		// passed through as the record text.
		for(int loggerIndex=0; loggerIndex<loggerArray.length; loggerIndex++)
			if(loggerArray[loggerIndex] != null){
        LogRecordParms loggerParms = null;
        if(logRecordParmsArray != null){
          loggerParms = logRecordParmsArray[loggerIndex];
      	}
				logRecord = createLogRecord(level, className, methodName, message, loggerParms, exception);
				logRecord.setLoggerName(loggerArray[loggerIndex].getName());
				loggerArray[loggerIndex].log(logRecord);		
			}
		// Marks the exception as logged even if every logger was null.
		setLoggedFlag(exception);
	}

	/**Creates and initializes completely a LogRecord newly created instance with the 
	 * supplied parameters. Note: logRecordParmsValue is applied as a parameter,
	 * not as a list of parameters.*/
	private LogRecord createLogRecord(
			Level logRecordLevel,
			String logRecordClass, 
			String logRecordMethod,
			String logRecordMessage,
			Object logRecordParmsValue, 
			Throwable thrown){
		LogRecord logRecord;
		// The message may be null, as in the exception(Throwable) overloads. The text then comes
		// only from the attached throwable, if the formatter prints it.
		logRecord = new LogRecord(logRecordLevel, logRecordMessage);
		logRecord.setSourceClassName(logRecordClass);
		logRecord.setSourceMethodName(logRecordMethod);
		if(thrown != null){
			logRecord.setThrown(thrown);
		}
		if(logRecordParmsValue != null){
			// The parameters are wrapped as a single element, not used as the parameter list.
			// getParameters() reads them back by type from this array.
			logRecord.setParameters(new Object[] {logRecordParmsValue});
		}	
		return logRecord;
	}
	
  	/** Logs a FINEST level message.
   * @param message the message to be logged
   */
  public  void finest(String message){
		// A null logName sends the record only to the ESO logger, provided ESO is enabled for
		// FINEST.
		log(null, Level.FINEST, (String)null, (String)null, message, (Throwable)null);    
	}
  
  	/** Logs a FINEST level message.
	 * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param message the message to be logged
   */
  public  void finest(String logName, String message){
		log(logName, Level.FINEST, (String)null, (String)null, message, (Throwable)null);    
	}
	
  /** Logs a FINEST level message.
   * The class name of the object parameter is attached to the log record.
   * @param source the source object to be tagged (only its class name is logged)
   * @param message the message to be logged
   */
  public  void finest(Object source, String message){
		log(null, Level.FINEST, getClassName(source), (String)null, message, (Throwable)null);    
	}
  
  
  /**Logs a FINEST level message.
	 * @param className the class name to log the event with
	 * @param methodName the method name to log the event with.
   * @param message the message to be logged
   */
  public  void finest(String className, String methodName, String message){
		log(null, Level.FINEST, className, methodName, message, (Throwable)null);    
	}
  
  
  	/** Logs a FINEST level message.
	 * 
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   * @param message the message to be logged
   */
  public  void finest(String logName, String className, String methodName, String message){
		log(logName, Level.FINEST, className, methodName, message, (Throwable)null);
	} 

   
  /**Logs a FINEST level message.
	 * 
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   * @param message the Loggable instance to extract the message text from
   */
  public  void finest(String className, String methodName, Loggable message){
		log(null, Level.FINEST, className, methodName, message, (Throwable)null);    
	}
  
  
  /** Logs a FINEST level message.
   * @param logName the name of the Logger to which the log record is passed..
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
	 * @param message the Loggable instance to extract the message text from
   */
  public  void finest(String logName, Loggable message){
		log(logName, Level.FINEST, (String)null, (String)null, message, (Throwable)null);    
	}
  
  /** Logs a FINEST level message.
	 * @param message the Loggable instance to extract the message text from
   */
  public  void finest(Loggable message){
    log(null, Level.FINEST, (String)null, (String)null, message, (Throwable)null);    
  }
	
  /** Logs a FINEST level message.
   * @param message the Loggable instance to extract the message text from
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   */
  public  void finest(String logName, String className, String methodName, Loggable message){
		log(logName, Level.FINEST, className, methodName, message, (Throwable)null);    
	}

  
  
  /**Logs a FINER level message.
	 * 
   * @param message the message to be logged
   */
  public  void finer(String message){
		log(null, Level.FINER, (String)null, (String)null, message, (Throwable)null);
  }
  
  
  /** Logs a FINER level message.
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param message the message to be logged
   */
  public  void finer(String logName, String message){
		log(logName, Level.FINER, (String)null, (String)null, message, (Throwable)null);
  }
  
  
  /** Logs a FINER level message.
   * The class name of the object parameter is attached to the log record.
   * @param source the source object to be tagged (only its class name is logged)
   * @param message the message to be logged
   */
  public  void finer(Object source, String message){
		log(null, Level.FINER, getClassName(source), (String)null, message, (Throwable)null);    
	}
	
  /**Logs a FINER level message.
	 * @param className the class name to log the event with
	 * @param methodName the method name to log the event with
   * @param message the message to be logged
   */
  public  void finer(String className, String methodName, String message){
		log(null, Level.FINER, className, methodName, message, (Throwable)null);
  }
  
  
  /** Logs a FINER level message.
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   * @param message the message to be logged
   */
  public  void finer(String logName, String className, String methodName, String message){
		log(logName, Level.FINER, className, methodName, message, (Throwable)null);
  }
	
  
  /**Logs a FINER level message.
	 * 
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   * @param message the Loggable instance to extract the message text from
   */
	public  void finer(String className, String methodName, Loggable message){
		log(null, Level.FINER, className, methodName, message, (Throwable)null);    
	}
  
  
  /** Logs a FINER level message.
	 * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param message the message to be logged
   */
  public  void finer(String logName, Loggable message){
		log(logName, Level.FINER, (String)null, (String)null, message, (Throwable)null);    
	}
  
  /** Logs a FINER level message.
	 * @param message the message to be logged
   */
  public  void finer(Loggable message){
    log(null, Level.FINER, (String)null, (String)null, message, (Throwable)null);    
  }
	
  
  /** Logs a FINER level message.
   * @param message the message to be logged
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   */
  public  void finer(String logName, String className, String methodName, Loggable message){
		log(logName, Level.FINER, className, methodName, message, (Throwable)null);    
	}

    
  


  /** Logs a FINE level message.
	 * 
   * @param message the message to be logged
   */
  public  void fine(String message){
    log(null, Level.FINE, (String)null, (String)null, message, (Throwable)null);
  }
  
  
  /** Logs a FINE level message.
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param message the message to be logged
   */
  public  void fine(String logName, String message){
		log(logName, Level.FINE, (String)null, (String)null, message, (Throwable)null);
  }
  
  
  /** Logs a FINE level message.
   * The class name of the object parameter is attached to the log record.
   * @param source the source object to be tagged (only its class name is logged)
   * @param message the message to be logged
   */
  public  void fine(Object source, String message){
		log(null, Level.FINE, getClassName(source), (String)null, message, (Throwable)null);
	}
	
  /**Logs a FINE level message.
	 * @param className the class name to log the event with
	 * @param methodName the method name to log the event with
   * @param message the message to be logged
   */
  public  void fine(String className, String methodName, String message){
		log(null, Level.FINE, className, methodName, message, (Throwable)null);
  }
  
  
  /** Logs a FINE level message.
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   * @param message the message to be logged
   */
  public  void fine(String logName, String className, String methodName, String message){
		log(logName, Level.FINE, className, methodName, message, (Throwable)null);
  }
	
  /**Logs a FINE level message.
	 * 
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   * @param message the Loggable instance to extract the message text from
   */
	public  void fine(String className, String methodName, Loggable message){
		log(null, Level.FINE, className, methodName, message, (Throwable)null);
	}
  
  
  /** Logs a FINE level message.
	 * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param message the message to be logged
   */
  public  void fine(String logName, Loggable message){
		log(logName, Level.FINE, (String)null, (String)null, message, (Throwable)null);
	}
    
  
  /** Logs a FINE level message.
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   * @param message the Loggable instance to extract the message text from
   */
  public  void fine(String logName, String className, String methodName, Loggable message){
		log(logName, Level.FINE, className, methodName, message, (Throwable)null);
	}

  
  /** Logs a FINE level message.
	 * @param message the message to be logged
   */
  public  void fine(Loggable message){
    log(null, Level.FINE, (String)null, (String)null, message, (Throwable)null);
  }


  /** Logs a INFO level message.
   * The class name is not explicitly supplied as part of this method's parameters.
   * @param message the message to be logged
   */
  public  void info(String message){
    log(null, Level.INFO, (String)null, (String)null, message, (Throwable)null);
  }
  
  /** Logs a INFO level message.
   * The class name of the object parameter is explicitly attached to the log record.
   * @param source the source object to be tagged (the class name is logged)
   * @param message the message to be logged
   */
  public  void info(Object source, String message){
		log(null, Level.INFO, getClassName(source), (String)null, message, (Throwable)null);
  }
  

  /** Logs a INFO level message.
   * The class name of the object parameter is explicitly attached to the log record.
   * @param source the source object to be tagged (the class name is logged)
   * @param message the message instance to have the message text extracted from
   */
  public  void info(Object source, Loggable message){
		log(null, Level.INFO, getClassName(source), (String)null, message, (Throwable)null);
  }

  
  /** Logs a INFO level message.
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param message the message to be logged
   */
  public  void info(String logName, String message){
    log(logName, Level.INFO, (String)null, (String)null, message, (Throwable)null);
  }
  
  
  /** Logs a INFO level message.
   * No logger name is explicitly set using this method.
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   * @param message the message to be logged
   */
  public  void info(String className, String methodName, String message){
    log(null, Level.INFO, className, methodName, message, (Throwable)null);
  }
  
  
  /** Logs a INFO level message.
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   * @param message the message to be logged
   */
  public  void info(String logName, String className, String methodName, String message){
    log(logName, Level.INFO, className, methodName, message, (Throwable)null);
  }
  
  
   /** Logs a INFO level message.
   * No logger name is explicitly set using this method.
	 * The message text is obtained by the getLogMessage() method of the Loggable interface.
   * @param message the Loggable instance to extract the message text from
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   */
  public  void info(String className, String methodName, Loggable message){
    log(null, Level.INFO, className, methodName, message, (Throwable)null);
  }
  

  /** Logs a INFO level message.
   * The message text is obtained by the getLogMessage() method of the Loggable interface.
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param message the Loggable instance to extract the message text from
   */
  public  void info(String logName, Loggable message){
    log(logName, Level.INFO, (String)null, (String)null, message, (Throwable)null);
  }
  
  /** Logs a INFO level message.
   * The message text is obtained by the getLogMessage() method of the Loggable interface.
   * @param message the Loggable instance to extract the message text from
   */
  public  void info(Loggable message){
    log(null, Level.INFO, (String)null, (String)null, message, (Throwable)null);
  }
  
  
  /** Logs a INFO level message.
   * The message text is obtained by the getLogMessage() method of the Loggable interface.
   * @param message the Loggable instance to extract the message text from
   * @param logName the name of the Logger to which the log record is passed.
	 * If the supplied log name is null, the log record ends up in the ESO Logger only.
   * @param className the class name to log the event with
   * @param methodName the method name to log the event with
   */
  public  void info(String logName, String className, String methodName, Loggable message){
    log(logName, Level.INFO, className, methodName, message, (Throwable)null);
  }
  

  //-------------------- exceptions methods below ------------------------
  
  
  /** Logs a SEVERE level message.
   * There is no message parameter directly supplied with this method.
   * The throwable is logged - stack trace included - into the log record.
   * @param thrown the throwable to be logged
   */
	public void exception(Throwable thrown){
		// The message is null here, so the record text relies on the formatter rendering the
		// throwable.
		log((String)null, Level.SEVERE, (String)null, (String)null, (String)null, thrown);
	}

  /** Logs a SEVERE level message.
   * The object parameter is specifying that the log record
   * will be supplied with class name name information.
   * The throwable is logged - stack trace included - into the log record.
   * @param thrown the throwable to be logged
   * @param source the object, whoes class name is to be logged
   */
	public void exception(Object source, Throwable thrown){
		log((String)null, Level.SEVERE, getClassName(source), (String)null, (String)null, thrown);
	}
  
  
   /** Logs a SEVERE level message.
    * The class name is neither explicitly stated through a parameter,
    * nor a specific logger name is stated.
    * The throwable is logged - stack trace included - into the log record.
    * @param message the text message to be logged
    * @param thrown the throwable to be logged
    */
	public void exception(String message, Throwable thrown){
		log((String)null, Level.SEVERE, (String)null, (String)null, message, thrown);
	}
  
  
	/**Logs a SEVERE level message.
   * No specific logger name is stated.
   * The throwable is logged - stack trace included - into the log record.
	 * @param message the text message to be logged
   * @param thrown the throwable to be logged
	 * @param source the object, whoes class name is to be logged
	 **/
	public void exception(Object source, String message, Throwable thrown){
		log((String)null, Level.SEVERE, getClassName(source), (String)null, message, thrown);
	}
	

  /** Logs a SEVERE level message.
   * If no log name is supplied, the log record ends up in the ESO Logger only.
   * The throwable is logged - stack trace included - into the log record.
   * @param logName the logger name to log to
   * @param message the message to be logged
   * @param thrown the throwable to be logged
   **/
	public void exception(String logName, String message, Throwable thrown){
		log(logName, Level.SEVERE, (String)null, (String)null, message, thrown);
	}


  /** Logs a SEVERE level message.
   * No concrete logger name is specified.
   * The throwable is logged - stack trace included - into the log record.
   * @param className the class name to formally log this message with
   * @param methodName the method name to formally log this message with
   * @param message the message to be logged
   * @param thrown the throwable to be logged
   */
	public void exception(String className, String methodName, String message, Throwable thrown){
		log((String)null, Level.SEVERE, className, methodName, message, thrown);
	}
	

  /** Logs a SEVERE level message.
   * If no log name is supplied, the log record ends up in the ESO Logger only.
   * The throwable is logged - stack trace included - into the log record.
   * @param logName the logger name to log to
   * @param className the class name to formally log this message with
   * @param methodName the method name to formally log this message with
   * @param message the message to be logged
   * @param thrown the throwable to be logged
   */
	public void exception(String logName, String className, String methodName, String message, Throwable thrown){
		log(logName, Level.SEVERE, className, methodName, message, thrown);
	}
  

   /** Logs a SEVERE level message.
   * The message is not supplied explicitly as a parameter, 
   * rather it is supplied by using the getLogMessage() method of Loggable.
   * The other parameters supplied in this method refer to the name of the class
   * and the method, from, and under which this log entry is logged.
   * No concrete logger name is specified.
   * The throwable is logged - stack trace included - into the log record.
   * @param className the class name to formally log this message with
   * @param methodName the method name to formally log this message with
   * @param message the Loggable instance, whoes message string is to be logged.
   */
	public void exception(String className, String methodName, Loggable message, Throwable thrown){
		log((String)null, Level.SEVERE, className, methodName, message, thrown);
	}

	
	 /** Logs a SEVERE level message.
   * The message is not supplied explicitly as a parameter, 
   * rather it is supplied by using the getLogMessage() method of Loggable.
   * The only other parameter supplied in this method refers to the name of the logger.
   * No cocrete class and method name is specified.
   * If no log name is supplied, the log record ends up in the ESO Logger only.
   * The throwable is logged - stack trace included - into the log record.
   * @param logName the logger name to log to
   * @param message the Loggable instance, whoes message string is to be logged.
   */
	public void exception(String logName, Loggable message, Throwable thrown){
		log(logName, Level.SEVERE, (String)null, (String)null, message, thrown);
	}
	
	 /** Logs a SEVERE level message.
   * The message is not supplied explicitly as a parameter, 
   * rather it is supplied by using the getLogMessage() method of Loggable.
   * No class name is specified.
   * No concrete logger name is specified.
   * The throwable is logged - stack trace included - into the log record.
   * @param message the Loggable instance, whoes message string is to be logged.
   */
	public void exception(Loggable message, Throwable thrown){
		log(null, Level.SEVERE, (String)null, (String)null, message, thrown);
	}


  /** Logs a SEVERE level message.
   * The message is not supplied explicitly as a parameter, 
   * rather it is supplied by using the getLogMessage() method of Loggable.
   * The other parameters supplied in this method refer to the name of the logger,
   * and names of the class and the method that formally issues this log entry.
   * If no log name is supplied, the log record ends up in the ESO Logger only.
   * The throwable is logged - stack trace included - into the log record.
   * @param logName the logger name to log to
   * @param className the class name to formally log this message with
   * @param methodName the method name to formally log this message with
   * @param message the Loggable instance, whoes message string is to be logged.
   */
	public void exception(String logName, String className, String methodName, Loggable message, Throwable thrown){
		log(logName, Level.SEVERE, className, methodName, message, thrown);
	}

  //------------------ basic logging methods ------------------------

	/**Logs a logging message to a list of default loggers with indicated level and exception 
	 * through the Loggable interface (any object supporting this interface can be logged).
	 * 
   * @param logName the direct name of the specific Java built-in logger, for which the logging should be taken place.
   * @param className the class name to be formally stated with this log entry
   * @param methodName the method name under which the log record was issued
	 * @param loggableInstance a reference to a Loggable object
   * @param thrown an instance of Throwable to be added to the log record as a stack trace
	 */
  protected void log(String logName, Level level, String className, String methodName, 
                   Loggable loggableInstance, Throwable thrown){
    // getLoggers returns the ESO.logName (or ESO) logger in slot 0 and the plain logName logger in
    // slot 1. Either slot is null when not enabled for the level.
    log(getLoggers(logName, level), level, className, methodName, loggableInstance, thrown, null);
  }
  
  /*
   * Returns array containing two loggers (each of them is null if not enabled for the level):
   * loggers[0]: logger with name = ESO.logName, or ESO if logName==null
   * loggers[1]: logger with name = logName, or null if logName==null
   */
  protected Logger[] getLoggers(String logName, Level level){
		// Example: logName "EC" at FINE. Slot 0 is "ESO.EC" if it is enabled for FINE, otherwise
		// null. Slot 1 is "EC" if it is enabled for FINE, otherwise null.
		Logger[] loggers = new Logger[2];
		// Passing logName as c, not b, lets getLogger fall back from a.b.c to a.c. With b null
		// both names are the same.
		loggers[0] = getLogger(DEFAULT_LOGGER_NAME, null, logName, level); // e.g. logName="EC"
		loggers[1] = getLogger(logName, null, null, level);
    return loggers;
  }

	/**Logs a logging message to a list of default loggers with indicated level and exception.
	 * 
   * @param logName the direct name of the specific Java built-in logger, for which the logging should be taken place.
   * @param className the class name to be formally stated with this log entry
   * @param methodName the name of the method with which the logging is to be associated
   * @param logString the String instance to be used as a log message.
   * @param thrown an instance of Throwable to be added to the log record
	 */
  protected void log(String logName, Level level, String className, String methodName,
                   String logString, Throwable thrown){
    log(getLoggers(logName, level), level, className, methodName, logString, thrown, null);
  }
	
  
  /** creates a new static instance     */
  public static void initInstance(){
    // Replaces any existing instance and reruns init. Handlers are rebuilt only while
    // LOGGING_INITIALIZED is false.
    _instance = new LogUtil();
  }
  
  /** lazy getter for the static instance      */
  public static LogUtil getInstance(){
    // The instance is created on first use, which also installs the console handler if
    // LoggingConfig has not run.
    if( _instance == null){
      _instance = new LogUtil();
    }
    return _instance;
  }
  
  /** 
   * Sets log level to a particulare logger and all its children.<br>
   * EXMAPLE: in order to ensure INFO+ severity level logging is sent
   * into the console (System.out), one can set the log level of all its loggers to INFO
   * with the snippet presented here:<br>
   * <code>
   * LogUtil logUtil = LogUtil.getInstance();<br>
   * logUtil.setLoggerLevel("\*", Level.INFO);<br>
   * </code>
   * Don't forget to add the LogUtil import to your Java class<br>
   * <code>
   * import sk.galsato.esocrm.logging.LogUtil;
   * </code>
  */
  public String setLoggerLevel(String loggerName, Level level){
    // loggerName must not be null. A trailing "*" selects only the descendants of a prefix. A
    // plain name selects that logger plus its "name." descendants.
    boolean leaf = !loggerName.endsWith("*");
    int loggerIndex = 0;
    int loggerUpdCounter = 0;
    String logName;
    if(!leaf){ // loggerName is for all children i.e. loggerName.* case
    	// "*" gives the prefix "", which matches every registered logger. "ESO.*" gives "ESO.",
    	// which matches ESO's children but not ESO itself.
    	logName = loggerName.substring(0, loggerName.length()-1);
    } else {
    	// The trailing dot keeps siblings such as "ESOX" from matching "ESO". The named logger is
    	// created if needed and counted once here.
    	logName = loggerName + ".";
    	loggerUpdCounter++;
      Logger logger = Logger.getLogger(loggerName);
      logger.setLevel(level);
    }
    LogManager manager = LogManager.getLogManager();
    Enumeration<String> e = manager.getLoggerNames();
    Logger logger;
    if(e != null){
   	  while (e.hasMoreElements()){
    	  String mloggerName = e.nextElement();
    		// Counts every registered name, matched or not. It feeds the total shown in the
    		// returned summary.
    		loggerIndex++;
      	if( mloggerName != null){
  	      // For a plain name the logger itself never matches "name.", so it is not counted twice.
  	      if(mloggerName.startsWith(logName)){
            logger = manager.getLogger(mloggerName);
     	      logger.setLevel(level);
     	      loggerUpdCounter++;
  	      }
  	    }
      }
    }
		return "Level updated for " + loggerUpdCounter +
           " loggers (" + loggerIndex + " registered loggers)";
  }
  
  /**
   * public API to the log level setting.<br>
   * EXMAPLE: in order to ensure INFO+ severity level logging is sent
   * into the console (System.out), one can set the log level of all its loggers to INFO
   * with the snippet presented here:<br>
   * <code>
   * LogUtil.setLoggerLevel("\*", "INFO");<br>
   * </code>
  */
  public static String setLoggerLevel(String loggerName, String levelString){
  	Level level = getLevelObject(levelString);
  	return getInstance().setLoggerLevel(loggerName, level);
  }
  
  
  /**
   * Converts level as a string into the level as an object.
   */
  protected static Level getLevelObject(String levelString){
  	Field f;
  	try {
  		// The text is matched against Level's static field names, ignoring case and surrounding
  		// spaces. For example, " info " resolves to Level.INFO.
  		f = Level.class.getDeclaredField(levelString.trim().toUpperCase());
  		return (Level) f.get(null);
  	} catch (Exception e) {
  		Util.logException(null, e);
  		// An unknown name, or a null string (whose NPE is caught here), is logged and then
  		// rethrown unchecked. No level is changed in that case.
  		throw new RuntimeException(e);
  	}
  }
  


  /** Get the class name of the given object
   */
  private String getClassName(Object source){
    // A Class argument is named directly instead of being reported as "Class". A null source gives
    // a null class name on the record.
    return source != null ? 
        ClassUtil.getShortClassName(source instanceof Class ? (Class)source : source.getClass()) : null;
  }

  /**
   * If t is an exception which implements LoggedException interface, marks it as logged.
   * @param t T
   */
  private void setLoggedFlag(Throwable t){
  	if( t != null ){
    	if( (t != null) && (t instanceof LoggedException) ){
      	((LoggedException)t).setLogged();
  		}
  	}
  }
  
  /** Copy logId from the source throwable to the target LoggedException
  */
  public static void updateLogId(LoggedException target, Throwable source){
    // Walks the cause chain to the first LoggedException, which may be source itself. The id is
    // copied only if that exception was marked as logged.
    if( (target != null) && (source != null) ){
  		// get logId from the logged exception which was the original cause
  		while( (source != null) && !(source instanceof LoggedException) ){
  			source = source.getCause();
  		}
  		if( (source != null) && (source instanceof LoggedException) ){
  		  LoggedException src = (LoggedException)source;
        if( src.isLogged() ){
          target.setLogId(src.getLogId());
  		  }
  		}
	  }
  }
  
  /** Set logId in LoggedException from its cause exception
     if the cause exception was logged.
  */
  public static void updateLogId(LoggedException e){
    // e must not be null. A null cause leaves the id unchanged.
    updateLogId(e, e.getCausedBy());
  }
  
  /**
   * Gets back the first LogRecordParms object which could have been assigned
   * to the LogRecord parameter array before
   * @param logRecord LogRecord
   * @return LogRecordParms
   */
  public LogRecordParms getParameters(LogRecord logRecord){
  	// Returns the first LogRecordParms in the record's parameters. Records built here hold at most
  	// one, in slot 0.
  	Object[] param = logRecord.getParameters();
  	if(param != null){
      for(int i = 0; i < param.length; i++){
      	if(param[i] != null && param[i] instanceof LogRecordParms){
      		return (LogRecordParms)param[i];
      	}
      }
  	}
  	return null;
  }
  
  
  /**
   * For failure root-cause analysis lists all loggers available in the system 
   */
  public static String dumpLoggerTree(){
		LogManager manager = LogManager.getLogManager();
		Enumeration<String> e = manager.getLoggerNames(); 
		List<String> list = new ArrayList<String>();
		// Names are collected and sorted first, so the dump lists parents right before their
		// children.
		while(e.hasMoreElements()){
			list.add(e.nextElement());
		}
		Collections.sort(list);
		System.out.println();
		System.out.println("Logger tree dump (" + list.size() + " loggers):");
		for(int i = 0; i < list.size(); i++){
			String loggerName = (String)list.get(i);
			Logger logger = Logger.getLogger(loggerName);
			String desc = null;
			String[] handlers = null;
			if(logger != null){
				Level level = logger.getLevel();
				// A logger with no level of its own is reported with the level it inherits from
				// its nearest ancestor that has one.
				desc = (level != null ? level.getName() : getParentLevelDesc(logger));
				Handler[] hh = logger.getHandlers();
				if( hh != null && hh.length > 0){
					handlers = new String[hh.length];
					for( int j = 0; j < hh.length; j++ ){
						handlers[j] = hh[j].toString() + "=" + hh[j].getLevel();
					}
				}
			} else {
				desc = "Unknown (NULL)";
			}
			System.out.println(loggerName + "=" + desc);
			if( handlers != null ){
				System.out.println( "  " + handlers.length + " handler(s):" );
				for( int j = 0; j < handlers.length; j++){
					System.out.println( "  " + handlers[j] );
				}
			}
		}
		return list.size() + " loggers dumped.";
  }

	private static String getParentLevelDesc(Logger logger){
		// Recurses up the parent chain to the first explicit level. If no ancestor up to the root
		// has one, it returns "Unknown (NULL)".
		Level level = logger.getLevel();
    Logger parent = null;
		if(level == null){
			parent = logger.getParent();
			if( parent != null){
				return getParentLevelDesc(parent);
			}
		}
		return ( level != null ? level.getName() : "Unknown (NULL)") +
        ( parent != null ? ("(" + parent.getName() + ")") : "" );
	}
    
  /**
  * Resets loggers 
  */
  public static String reset(){
    LogUtil logUtil = LogUtil.getInstance();
    // Rebuilds the ESO handler even if LoggingConfig had configured it, replacing those handlers
    // with a single console handler.
    logUtil.initInternal();
    String msg = logUtil.getClass().getName() + " reset OK";
    logUtil.info(msg);
    return msg;
  } 

}
