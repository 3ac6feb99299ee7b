/*
 * Formats java.util.logging records into one text entry: a bracketed timestamp, the user code and
 * logger chain when LogUtil supplies parameters for the record, the source class and method, the
 * message, and any throwable. Throwables are printed from the innermost cause outward, with frames
 * shared with the cause trimmed. A LoggedException already marked as logged is replaced by a
 * reference to its earlier log ID.
 */
package sk.galsato.esocrm.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import sk.galsato.esocrm.util.OORSetting;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.util.User;

public class BasicFormatter extends Formatter {
	
	private static final String DEFAULT_LOGGER_PREFIX = "ESO.";
	
	/**
	 * SimpleDateFormat is not thread-safe, so formatDateTime locks on it, and the shared date
	 * field is reused under the same lock.
	 */
	private static final DateFormat LOGGING_DATETIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
	private Date date = new Date();
	

	@Override
	public String format(LogRecord record) {
		
		String msg = record.getMessage();
		Throwable thrown = record.getThrown();
		
		StringBuffer bf = new StringBuffer();
		appendTimeStamp(record, bf);
		
		// Parameters may be absent; then the user prefix is skipped and the record's own logger
		// name is used.
		LogRecordParms logRecordParms = LogUtil.getInstance().getParameters(record);
		OORSetting oor = null;
		if  (logRecordParms != null) {
			oor = logRecordParms.getOor();
		}
		
		if (oor != null) {
			User user = oor.getUser();
			if (user != null) {
				bf.append("[");
				bf.append(user.getKod());
				bf.append("] ");
			}
		}
		
		String loggerName = null;
		List<String> loggerNameTokens = logRecordParms != null
		  ? logRecordParms.getLoggersNameList() : null;
		
		if (loggerNameTokens != null) {
		  // Tokens are joined from last to first with "->", each losing a leading "ESO." and null
		  // tokens skipped; for example ["ESO.A", "ESO.B"] gives "B->A".
		  for (int ii = loggerNameTokens.size() -1; ii >= 0; --ii) {
		    String t = loggerNameTokens.get(ii);
		    if (t == null) {
		      continue;
		    }
		    if (t.startsWith(DEFAULT_LOGGER_PREFIX)) {
		      t = t.substring(DEFAULT_LOGGER_PREFIX.length());
		    }
		    if (loggerName == null) {
		      loggerName = t;
		    }
		    else {
		      loggerName += t;
		    }
		    if (ii != 0) {
		      loggerName += "->";
		    }
		  }
		} else {
		  loggerName = record.getLoggerName();		    
		  if (loggerName != null) {
		    if (loggerName.startsWith(DEFAULT_LOGGER_PREFIX)) {
		      loggerName = loggerName.substring(DEFAULT_LOGGER_PREFIX.length());
		      
		    } else if (loggerName.equals("ESO")) {
		      loggerName = null;
		    }
		  }
		}
		
		if (loggerName != null) {
			bf.append("[");
			bf.append(loggerName);
			bf.append("] ");
		}
		
		
		String clsName = record.getSourceClassName();
		if (!StringUtil.isNullOrBlank(clsName)) {
		  			
		  // Decides whether the class name and the "." before the method are printed; a non-blank
		  // method name and its " > " are printed either way.
		  boolean sourceElementsAdded = false;
		  if (loggerName == null) {		
		    sourceElementsAdded = true;
        } else if (!loggerName.endsWith(clsName)) {
          // append source class name if not already the logger name
		    sourceElementsAdded = true;
		  }
		  
      if (sourceElementsAdded) {  
        bf.append(clsName);
      }
		  
			final String mtdName = record.getSourceMethodName();
			if (!StringUtil.isNullOrBlank(mtdName)) {
			  if (sourceElementsAdded) {
			    bf.append(".");
			  }
				bf.append(mtdName);
				bf.append(" > ");
			} else {
        if (sourceElementsAdded) {
          bf.append(" > ");
        }
			}
		}
		
		if (msg != null) {
			bf.append(record.getMessage());
		}					
		
		if (thrown != null) {
		  // Only the top throwable is checked here; an already-logged cause deeper in the chain is
		  // handled inside appendThrowable.
		  String alreadyLoggedLogId = getLogIdIfAlreadyLogged(thrown);
		  if (alreadyLoggedLogId != null) {
		    bf.append("Caught exception ");
		    bf.append(thrown.getClass().getName());
		    bf.append(" already logged. See log entry with LOGID=" + alreadyLoggedLogId);
		  } else {		    
        appendThrowable(bf, thrown, null);
		  }
		}
		
		return bf.toString();
	}

	/**
	 * @return log ID of the entry in which <code>thrown</code> or one of its
	 *   causes has already been logged, or <code>null</code> if not logged yet
	 *   or not a {@link LoggedException}
	 */
	private String appendThrowable(StringBuffer bf, Throwable thrown, String stackId) {
	    
	  // Returns early, printing nothing, when this throwable is itself already logged; the caller
	  // then prints the "already logged" note for it.
	  String alreadyLoggedLogId = getLogIdIfAlreadyLogged(thrown);
      if (alreadyLoggedLogId != null) {
        return alreadyLoggedLogId;
      }
	  
	  Throwable cause = thrown.getCause();
	  if (stackId == null) {
	    // One stack ID, taken from the current time in milliseconds, is shared by the whole cause
	    // chain so the "see previous stack ID" notes match.
	    stackId = String.valueOf(System.currentTimeMillis());
	  }
	  
	  if (cause != null) {
	    // Recursion prints the innermost cause first, then a "wrapped by" line before each
	    // wrapper, or a "Nested exception" note when the cause chain was already logged.
	    alreadyLoggedLogId = appendThrowable(bf, cause, stackId);
	    if (alreadyLoggedLogId == null) {
	      bf.append("\nwrapped by : ");
	    } else {
	      bf.append("\nNested exception ");
	      bf.append(cause.getClass().getName());
	      bf.append(" already logged. See log entry with LOGID=" + alreadyLoggedLogId);
	    }
	  }
	  
	  bf.append("\n");
	  bf.append(thrown.getClass().getName());
    bf.append(": ");
    bf.append(thrown.getMessage());
    
    StackTraceElement[] stackTrace = thrown.getStackTrace();
    if ((stackTrace != null) && (stackTrace.length > 0)) {
      int stackTraceLength = stackTrace.length - 1;
      int parentTraceLength = 0;	      
      if (cause != null) {
        StackTraceElement[] parentStackTrace = cause.getStackTrace();
        parentTraceLength = parentStackTrace.length - 1;
        // Walks both traces from the bottom while frames are equal, leaving stackTraceLength at
        // the last frame unique to this throwable; for example, 10 frames sharing their bottom 7
        // with the cause leave index 2.
        while (
            (stackTraceLength >= 0) &&
            (parentTraceLength >= 0) &&
            (stackTrace[stackTraceLength].equals(parentStackTrace[parentTraceLength]))
        ) {
          stackTraceLength--;
          parentTraceLength--;
        }
      }
      
      // Reused to hold the count of shared frames, printed as "... and 7 more" in that example.
      parentTraceLength = stackTrace.length - 1 - stackTraceLength;
      
      // prefix the frames with "at" when their text form does not start with it
      boolean stripClassName = false;
      for (int ii = 0; ii <= stackTraceLength; ++ii) {
        bf.append("\n");
        if (ii == 0) {
          // Decided once from the first frame and then applied to every frame.
          stripClassName = !stackTrace[ii].toString().trim().startsWith("at ");
        }
        if (stripClassName) {
          bf.append("\tat ");
        }
          
          bf.append(stackTrace[ii]);
          if (ii == 0) {
            bf.append(" (StackID=");
            bf.append(stackId);
            bf.append(")");
          }
      }
      if (parentTraceLength != 0) {
        bf.append("\n\t... and ");
        bf.append(parentTraceLength);
        // alreadyLoggedLogId is non-null here only when the cause chain was already logged, so the
        // shared frames point to that log entry instead of the stack ID.
        if (alreadyLoggedLogId == null) {
          bf.append(" more, see previous stack ID=");
          bf.append(stackId);
        } else {
          bf.append(" more, see previous log entry ID=");
          bf.append(alreadyLoggedLogId);
        }
      }
    } else {
      bf.append(" (No stack trace available.)");
    }
    
    // Passes up the ID found for the cause chain, or null when nothing below was already logged.
    return alreadyLoggedLogId;
	}
	
  private String getLogIdIfAlreadyLogged(Throwable throwable) {
    String alreadyLoggedLogId = null;
    // Only a LoggedException whose isLogged is true yields an ID; any other throwable gives null.
    if (throwable instanceof LoggedException) {
      LoggedException le = (LoggedException) throwable;
      if (le.isLogged()) {
        alreadyLoggedLogId = le.getLogId();
      }
    }
    return alreadyLoggedLogId;
  }
	
	protected void appendTimeStamp( LogRecord record, StringBuffer bf){
		bf.append("[");
		bf.append(formatDateTime(record.getMillis()));
		bf.append("] ");		
	}
	
	/**
	 * @return formats given timestamp
	 */
	public String formatDateTime(long ts) {
    synchronized (LOGGING_DATETIME_FORMAT) {
      date.setTime(ts);
      return LOGGING_DATETIME_FORMAT.format(date);
    }
  }

}
