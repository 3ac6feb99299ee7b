/*
 * Builds a java.util.logging configuration as text in memory and loads it into the global
 * LogManager as soon as the object is constructed. It first tries customLogging.properties,
 * resolved against the working directory. Only if that file cannot be opened does it copy the
 * JRE's lib/logging.properties and add lines that send the ESO logger to SystemOutLoggerHandler at
 * INFO without parent handlers. After a successful load, it sets LogUtil.LOGGING_INITIALIZED, so a
 * later LogUtil construction skips its own handler setup.
 */
package sk.galsato.esocrm.logging;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.LogManager;

public class LoggingConfig {

  private static final String CUSTOM_PROPERTIES_FILE_NAME = "customLogging.properties";
  private static final String NEW_LINE = "\n";

  public LoggingConfig(){
    config();
  }
  
	private void config(){
	    StringBuffer configuration = new StringBuffer();
	    try {
        if(!appendCustomLoggingProperties(configuration)){
          appendDefaultLoggingProperties(configuration);
          
          // These lines come after the copied file text, so they replace any ESO keys it defines,
          // because a later duplicate key wins when properties are parsed.
          configuration.append("ESO.handlers="+SystemOutLoggerHandler.class.getName());
          configuration.append(NEW_LINE);    
          configuration.append("ESO.useParentHandlers=false");              
          configuration.append(NEW_LINE);
          configuration.append("ESO.level=INFO");
          configuration.append(NEW_LINE);
          
        }

        // ISO8859-1 is the byte encoding that properties loading from a stream assumes.
        ByteArrayInputStream bais = new ByteArrayInputStream(configuration.toString().getBytes("ISO8859-1"));
        LogManager.getLogManager().readConfiguration(bais);
        bais.close();
        LogUtil.LOGGING_INITIALIZED = true;

	    } catch (IOException e) {
	      // The failure is only printed and LOGGING_INITIALIZED stays false, so LogUtil still
	      // installs its own handler.
	      e.printStackTrace();
	    }
	}

  private void appendDefaultLoggingProperties(StringBuffer configuration) throws IOException{   
    String JAVA_HOME = System.getProperty("java.home");   
    File libDir = new File(JAVA_HOME, "lib");
    String logFileName = new File(libDir, "logging.properties").getCanonicalPath();
    
    if(!appendLoggingProperties(logFileName, configuration)){
      System.out.println(logFileName +  " not found!");
    }
  }
    
  private boolean appendLoggingProperties(String propertiesFileName, StringBuffer configuration) throws IOException{
    
    FileReader fileReader;
    try {
      fileReader = new FileReader(propertiesFileName);
    } catch (FileNotFoundException e) {      
      return false;
    }
    
    BufferedReader in = new BufferedReader(fileReader);
    try {
      // read the logging config properties into configuration
      String line = in.readLine();
      while (line != null) {
        configuration.append(line);        
        configuration.append(NEW_LINE);
        line = in.readLine();
      }
    } finally {
      in.close();
    }  
    
    return true;

  }  

  
  private boolean appendCustomLoggingProperties(StringBuffer configuration) throws IOException {
    if(appendLoggingProperties(CUSTOM_PROPERTIES_FILE_NAME, configuration)){          
      System.out.println(CUSTOM_PROPERTIES_FILE_NAME + " applied");
      return true;
    }
    else {    
      return false;
    }
  }
  
}
