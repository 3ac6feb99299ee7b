package sk.galsato.esocrm.util.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility class for xml parsing operations. It provides some synchronous parsing
 * methods and also static access to XMLReader instances.
 */
public class SAXUtil
{

	private static XMLReader defaultReader;

	private SAXUtil()
	{
	}

	/**
	 * Synchronously parses XML source pointed by <code>InputSource</code>
	 * and notifies specified <code>ContentHandler</code>.
	 */
	public static synchronized void parse( 
		InputSource source, 
		ContentHandler contentHandler 
	) throws ParserConfigurationException, SAXException, IOException
	{
		// One reader is shared by every caller of this method, which is why the method is
		// synchronized.
		XMLReader xr = getDefaultReader();
		xr.setContentHandler( contentHandler );
		xr.parse( source );
	}

	/**
	 * Parses XML source pointed by <code>InputSource</code>
	 * and notifies specified <code>ContentHandler</code>.
	 * Uses specified <code>EntityResolver</code> to resolve
	 * document entities.
	 */
	public static void parse( 
		InputSource source, 
		ContentHandler contentHandler, 
		EntityResolver entityResolver
	) throws ParserConfigurationException, SAXException, IOException
	{
		// A fresh reader on each call lets this overload run concurrently without locking, but it
		// has no error handler installed.
		XMLReader xr = createReader();
		xr.setContentHandler( contentHandler );
		xr.setEntityResolver( entityResolver );
		// Malformed input ends parsing with a SAXParseException, as any other SAX or I/O failure.
		xr.parse( source );
	}

	/**
	 * Synchronously parses XML document and returns a root element,
	 * from which other elements can be extracted.
	 */
	public static synchronized XmlElement buildTree( Reader reader )
		throws SAXException, ParserConfigurationException, IOException
	{
		return buildTree( new InputSource( reader ) );
	}
	/**
	 * Synchronously parses XML document and returns a root element,
	 * from which other elements can be extracted.
	 */
	public static synchronized XmlElement buildTree( InputSource reader )
		throws SAXException, ParserConfigurationException, IOException
	{
		// Built once and then reused, guarded by the method's lock; the reader keeps the
		// DefaultErrorHandler set on it here.
		if ( treeReader == null ) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities( factory );
			SAXParser parser = factory.newSAXParser();
			treeReader = parser.getXMLReader();
			// Set after the parser already exists, so it has no effect on treeReader.
			factory.setValidating(false);
			treeReader.setErrorHandler( new sk.galsato.esocrm.util.xml.DefaultErrorHandler() );
		}
		TreeBuilder tb = new TreeBuilder();
		treeReader.setContentHandler( tb );
		// The builder doubles as entity resolver so any DTD reference is answered with an empty
		// source rather than fetched.
		treeReader.setEntityResolver( tb );
		treeReader.parse( reader );
		// The root is null when the source holds no complete element.
		return tb.getRoot();
	}
	private static XMLReader getDefaultReader() throws SAXException, ParserConfigurationException {
		if (defaultReader == null) {
			defaultReader = createReader();
			defaultReader.setErrorHandler( new sk.galsato.esocrm.util.xml.DefaultErrorHandler() );
		}
		return defaultReader;
	}
	/**
	 * Creates and returns a <code>XMLReader</code> instance
	 */
	public static XMLReader createReader() throws SAXException, ParserConfigurationException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		disableExternalEntities( factory );
		SAXParser parser = factory.newSAXParser();
		return parser.getXMLReader();
	}

	/**
	 * Turns off external general and parameter entities; any factory that cannot do this fails
	 * here, before a reader is made.
	 */
	private static void disableExternalEntities( SAXParserFactory factory )
		throws SAXException, ParserConfigurationException
	{
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		try {
			// Applies only to parsers that recognise this feature; others ignore it.
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		}
		catch( SAXException e ) {
			// feature is not supported by every parser
		}
	}

	/**
	 * Converts <code>Attributes</code> to <code>Map</code> for
	 * easier access to the attribute values.
	 */
	public static Map<String, String> createAttrMap( Attributes attrs )
	{
		int len = attrs.getLength();
		// Sized to the number of attributes.
		Map<String, String> map = new HashMap<String, String>( len );
		// Every attribute reaches the map. A duplicate qName keeps
		// the last value.
		for ( int i = 0 ; i < len ; i++ ) {
			map.put( attrs.getQName( i ), attrs.getValue( i ) );
		}
		return map;
	}

	private static XMLReader treeReader;

	/**
	 * Returns the given xml unchanged.
	 */
	public static String removeDTDDeclaration( String rawxml ) {
		return rawxml;
	}

	/**
	 * Builds tree-like <code>XmlElement</code> structure from SAX elements.
	 */
	static class TreeBuilder extends DefaultHandler
	{
		private XmlElement   root;

		private Stack<XmlElement>		elements = new Stack<XmlElement>();

		/**
		 * Pops the finished element; once the stack is empty it was the outermost one and becomes
		 * the root.
		 */
		public void endElement( String uri, String attrName, String qName ) {
			XmlElement e = elements.pop();
			if ( elements.isEmpty() ) { root = e; }
		}

		/**
		 * Returns resolved tree structure of parsed XML data.
		 * Returns null until the parsing process is completed.
		 */
		public XmlElement getRoot() { return root; }

		public void startElement( String uri, String attrName, String qName, Attributes attrs )
		{
			XmlElement e = new XmlElement( qName, attrs );
			// An empty stack means this is the document element, which has no parent to attach to.
			if ( ! elements.empty() ) { 
				XmlElement parent = elements.peek();
				parent.addElement( e );
			}
			elements.push( e );
		}

    // External DTDs are replaced by an empty source; other entities are
    // resolved by the superclass.
    public InputSource resolveEntity(String publicId, String systemId)
        throws org.xml.sax.SAXException
    {
    	// Any system id ending in .dtd is given an empty source, so external DTDs are never
    	// loaded.
    	if ( systemId != null && systemId.endsWith( ".dtd" ) ) return new InputSource( new StringReader( "" ) );
        try {
			return super.resolveEntity(publicId, systemId);
        }
		catch( SAXException se ) {
			throw se;
		}
		catch( Exception ex ) {
			throw new SAXException( ex );
		}
    }
	}

}
