package sk.galsato.esocrm.util.xml;

import android.text.format.DateFormat;

import java.math.BigDecimal;
import java.util.Calendar;

public class XMLBuilder
{
	private String		encoding	= "UTF-8";
	private StringBuffer xml;

	/**
	* Preset output encoding : UTF-8, UTF-16, ISO-8859-1, etc.
	*/
	public void setOutputEncoding( String encoding ) { this.encoding = encoding; }

	static String escapeValue( String value )
	{
		if ( value == null || value.length() == 0 ) return value;
		// Ampersands go first so the entities added by the later loops are not escaped again. The
		// search resumes after each inserted &amp; so it never matches its own output.
		for ( int i = -1 ; ( i = value.indexOf( "&", ++i ) ) != -1 ; ) {
			value = value.substring( 0, i ) + "&amp;" + value.substring( i + 1 );
		}
		// Each of these loops searches from the beginning, which is fine because the replacement
		// never holds the character being searched for.
		for ( int i = -1 ; ( i = value.indexOf( "<" ) ) != -1 ; ) {
			value = value.substring( 0, i ) + "&lt;" + value.substring( i + 1 );
		}
		for ( int i = -1 ; ( i = value.indexOf( ">" ) ) != -1 ; ) {
			value = value.substring( 0, i ) + "&gt;" + value.substring( i + 1 );
		}
		for ( int i = -1 ; ( i = value.indexOf( "\"" ) ) != -1 ; ) {
			value = value.substring( 0, i ) + "&quot;" + value.substring( i + 1 );
		}
		for ( int i = -1 ; ( i = value.indexOf( "'" ) ) != -1 ; ) {
			value = value.substring( 0, i ) + "&apos;" + value.substring( i + 1 );
		}
		return value;
	}

	/**
	* Constructor. XMLBuilder provides easy way to generate xml documents.
	*/
	public XMLBuilder() { xml = new StringBuffer(); }
	/**
	* Appends given tag to build valid xml structure. New node is inserted at current
	* position in document.
	* @param tag String
	*/
	public void startElement( String tag )
	{
		// Tag and attribute names are written unescaped; only attribute values and element text
		// are escaped.
		xml.append( "<" ).append( tag ).append( ">" );
	}
	/**
	* Appends given tag & attribute pair to build valid xml structure. New node is inserted
	* at current position in document.
	* @param tag String
	* @param attr String
	* @param value String
	*/
	public void startElement( String tag, String attr, String value )
	{
		xml.append( "<" ).append( tag ).append( " " ).append( attr ).append( "=\"" ).append( escapeValue( value ) ).append( "\"" ).append( ">" );
	}
	/**
	* Position moves one level up in resulting xml structure.
	* This operation requires correctly opened node by use of startElement() method before.
	* @param tag String
	*/
	public void endElement( String tag )
	{
		xml.append( "</" ).append( tag ).append( ">" );
	}
	/**
	* Adds node with value
	* @param node String
	* @param value BigDecimal
	*/
	public void addElement( String node, BigDecimal value )
	{
		// Values with more than six decimals are rounded half-up to six, for example 1.23456789
		// gives 1.234568. Shorter scales and null pass unchanged. The Object cast sends the call
		// to the general overload.
		addElement( node, value != null && value.scale() > 6 ? value.setScale( 6, BigDecimal.ROUND_HALF_UP ) : (Object) value );
	}
	/**
	* Adds node with value
	* @param node String
	* @param value boolean
	*/
	public void addElement( String node, boolean value )
	{
		addElement( node, value ? "true" : "false" );
	}
	/**
	* Adds node with value - detailed date and time
	* @param node String
	* @param date java.util.Calendar
	*/
	public void addElement( String node, Calendar date )
	{
		addElement( node, date, "yyyy-MM-dd'T'HH:mm:ss" );
	}

	/**
	* Adds node with value
	* @param node String
	* @param date java.util.Calendar
	* @param dateOnly boolean If set only date part is set
	*/
	public void addElement( String node, Calendar date, boolean dateOnly )
	{
		if ( dateOnly ) {
			addElement( node, date, "yyyy-MM-dd" );
		} else {
			addElement( node, date );
		}
	}
	/**
	* Adds node with value
	* @param node String
	* @param date java.util.Calendar
	* @param format String
	*/
	public void addElement( String node, Calendar date, String format )
	{
		// Patterns use Android DateFormat syntax, and the Calendar's own time zone is applied.
		addElement( node, DateFormat.format( format.subSequence( 0, format.length() ), date ).toString() );
	}
	/**
	* Adds node with value.
	* @param node String
	* @param value Object
	*/
	public void addElement( String node, Object value )
	{
		xml.append( "<" ).append( node );
		if ( value == null ) {
			// A null value is written as an empty element such as <node/>.
			xml.append( "/>" );
		} else {
			xml.append( ">" ).append( escapeValue( value.toString() ) ).append( "</" ).append( node ).append( ">" );
		}
	}
	/**
	* Clears all internally stored information about currently built xml document.
	*/
	public void reset() {
		xml = new StringBuffer();
	}
	/**
	* Creates xml document from internaly hold entries.
	* @return String
	*/
	public String serialize()
	{
		// The declaration only names the encoding; this builder never encodes any bytes itself.
		return new StringBuffer( "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" ).append( xml ).toString();
	}

	/**
	 * Return a text element buffer.
	 */
	public StringBuffer getXml() {
		// The live buffer, not a copy; appending to it changes what serialize returns until reset.
		return xml;
	}

}
