/*
 * Prints SAX parser warnings, errors and fatal errors to a print stream, which is standard output
 * unless another stream is given. Each report is three lines: the exception text, its line number
 * and its message. Each report is written while holding the stream's lock, so reports from
 * parallel parses do not interleave. The handler never rethrows, so whether parsing goes on after
 * a report is left to the parser.
 */
package sk.galsato.esocrm.util.xml;

import java.io.PrintStream;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Simple XML SAX ErrorHandler for use when parsing
 * XML files with JAXP.
 */
public class DefaultErrorHandler implements ErrorHandler
{
	/**
	 * Output target, and also the lock for each report. A null stream is accepted here but fails
	 * in every callback.
	 */
	private PrintStream printStream;

	/**
	 * Constructor
	 */
	public DefaultErrorHandler() { this( System.out ); }
	/**
	 * Constructor
	 */
	public DefaultErrorHandler( PrintStream ps ) {
		printStream = ps;
	}

	public void error( SAXParseException ex ) throws SAXException {
		synchronized( printStream ) {
			printStream.println( "XML PARSER ERROR: " + ex.toString() );
			printStream.println( " Line: " + ex.getLineNumber() );
			printStream.println( " Msg: " + ex.getMessage() );
		}
	}

	public void fatalError( SAXParseException ex ) throws SAXException {
		synchronized( printStream ) {
			printStream.println( "XML PARSER FATAL ERROR: " + ex.toString() );
			printStream.println( " Line: " + ex.getLineNumber() );
			printStream.println( " Msg: " + ex.getMessage() );
		}
	}

	public void warning( SAXParseException ex ) throws SAXException {
		synchronized( printStream ) {
			printStream.println( "XML PARSER WARNING: " + ex.toString() );
			printStream.println( " Line: " + ex.getLineNumber() );
			printStream.println( " Msg: " + ex.getMessage() );
		}
	}
}
