/*
 * Holds one element of an XML tree: its name, ordered child elements and attributes, with the
 * attribute storage chosen by count. The SAX tree builder creates elements through the Attributes
 * constructor, while other code can build, copy, query, export and merge trees. Export writes
 * indented text recursively. mergeElements overlays one tree onto another, replacing same-named
 * children. When an incoming child carries the _mergeBy attribute, its children are merged one by
 * one through the id attribute it names.
 */
package sk.galsato.esocrm.util.xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.xml.sax.Attributes;

/**
 * Represents certain element from given XML document.
 */
public class XmlElement implements Serializable
{
	/**
	 * An incoming child with this attribute has its children merged by the attribute named in its
	 * value, instead of replacing the old child whole.
	 */
	private static final String ATTR_MERGE_BY = "_mergeBy";
	/**
	 * Null until the first child is added; getElementCount treats null as zero.
	 */
	private List<XmlElement>	elements;
	private String			name;
	/**
	 * Null when there are no attributes; otherwise holds one, two or many pairs.
	 */
	protected XA	attributes;

	/**
	 * Creates XmlElement instance with attributes passed in corresponding Map object.
	 */
	public XmlElement( String name, Map attributes )
	{
		this( name );
		setAttributes( attributes );
	}

	public XmlElement( String name )
	{
		this.name = name;
	}

	/**
	 * Storage follows the attribute count: 1 attribute gives a single pair, 2 give two pairs, and
	 * 3 give a hash with capacity 3 and load factor 1.0, so it never resizes.
	 */
	XmlElement( String name, Attributes attrs )
	{
		this( name );
		if ( attrs == null ) { return; }
		int len = attrs.getLength();
		if ( ( len ) == 0 ) { return; }
		if ( len == 1 ) {
			attributes = new XA1( attrs.getQName( 0 ), attrs.getValue( 0 ) );
		}
		else if ( len == 2 ) {
			attributes = new XA2( attrs.getQName( 0 ), attrs.getValue( 0 ), attrs.getQName( 1 ), attrs.getValue( 1 ) );
		}
		else {
            		XAHash hash = new XAHash( len );
	            	for ( int i = 0 ; i < len ; i++ ) {
				hash.put( attrs.getQName( i ), attrs.getValue( i ) );
			}
			attributes = hash;
		}
	}

	/**
	 * The copy is shallow: children are shared with the original, not copied. Attributes get new
	 * storage through setAttributes, so a two-attribute element comes out as a hash, not a pair
	 * holder.
	 */
	public XmlElement( XmlElement elem )
	{
		this( elem.getName(), elem.getAttributes() );
		int count = elem.getElementCount();
		for ( int i = 0 ; i < count ; i++ ) {
			addElement( elem.getElement( i ) );
		}
	}

	public void addElement( XmlElement e )
	{
		if ( elements == null ) {
			elements = new ArrayList<XmlElement>( 4 );
		}
		elements.add( e );
	}

	public synchronized void export( Writer w ) throws IOException
	{
		export( w, 0 );
	}

	public void exportToFile( String fname ) throws IOException {
		PrintWriter w = new PrintWriter( new FileOutputStream( fname, false ) );
		export( w );
		w.close();
	}

	/**
	 * Indents one space per level and ends each line with CRLF. A childless element is written
	 * self-closed. For example, a with child b at level 0 gives "<a>", " <b/>" and "</a>".
	 */
	private synchronized void export( Writer w, int level ) throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		for ( int i = 0 ; i < level ; i++ ) {
			buffer.append( ' ' );
		}
		buffer.append( '<' );
		buffer.append( name );
		if ( attributes != null ) {
			// Attributes are sorted by name so the output is the same every time. Values are
			// written escaped.
			Map map = new TreeMap( attributes.getMap() );
			for ( Iterator iter = map.entrySet().iterator() ; iter.hasNext() ; ) {
				Map.Entry entry = (Map.Entry) iter.next();
				buffer.append( ' ' );
				buffer.append( entry.getKey() );
				buffer.append( '=' );
				buffer.append( '"' );
				// String.valueOf turns a null value into the text "null".
				buffer.append( XMLBuilder.escapeValue( String.valueOf( entry.getValue() ) ) );
				buffer.append( '"' );
			}
		}
		if ( elements == null || elements.size() == 0 ) {
			buffer.append( "/" );
		}
		w.write( buffer.append( '>' ).append( "\r\n" ).toString() );
		if ( elements != null && elements.size() > 0 ) {
			for ( int i = 0 ; i < getElementCount() ; i++ ) {
				getElement( i ).export( w, level + 1 );
			}
			buffer = new StringBuffer();
			for ( int i = 0 ; i < level ; i++ ) {
				buffer.append( ' ' );
			}
			w.write( buffer.append( '<' ).append( '/' ).append( name ).append( '>' ).append( "\r\n" ).toString() );
		}
	}

	/**
	 * Returns the value of specified attribute, or null for non-existing attribute.
	 */
	public String getAttributeValue( String qname )
	{
		return attributes != null ? attributes.getValue( qname ) : null;
	}

  /**
   * Return the number of attributes within this Xml element ...
   */
  public int getAttributesCount() {
    return attributes == null ? 0 : attributes.getMap().size();
  }

  /**
   * Return the names of attributes within this Xml element, or null if it has none.
   */
  public Set getAttributeNames() {
    return attributes == null ? null : attributes.getMap().keySet();
  }

  /**
	 * Returns the nested Element at given index.
	 */
	public XmlElement getElement( int index )
	{
		// The caller must keep index below getElementCount(); with no children the list is null.
		return elements.get( index );
	}
	/**
	 * Returns the last Element with given "name" which is nested within this element
	 * or null if does not exist.
	 */
	public XmlElement getElement( String name )
	{
		Objects.requireNonNull( name, "Name is null" );
		// The search runs backwards, so with duplicate names the last child wins.
		for ( int i = getElementCount() - 1 ; i >= 0 ; i-- ) {
			XmlElement e = getElement( i );
			if ( name.equals( e.getName() ) ) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Returns the "number" of elements included within this element.
	 */
	public int getElementCount()
	{
		return elements == null ? 0 : elements.size();
	}

	/**
	 * Returns the name of this element.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns true if an element exists within this element with given "name".
	 */
	public boolean hasElement( String name )
	{
		return getElement( name ) != null;
	}

	public String toString()
	{
		return name;
	}

	/**
	 * Only the last same-named child is removed; earlier duplicates stay. The new or merged child
	 * is appended, so it moves to the end.
	 */
	private void addAndReplaceElement( XmlElement e )
	{
		XmlElement existing = getElement( e.getName() );
		if ( existing != null ) {
			if ( elements != null ) { elements.remove( existing ); }
		}
		String mergeBy = e.getAttributeValue( ATTR_MERGE_BY );
		// Without _mergeBy, or without an existing child, e replaces the old child whole.
		if ( mergeBy != null && existing != null ) {
			addElement( existing.mergeWith( e, mergeBy ) );
		}
		else {
			addElement( e );
		}
	}

	/**
	 * External children are indexed by idAttr; a missing or repeated id throws
	 * IllegalArgumentException. The result copies this element's name and attributes. Example: own
	 * ids [1,2], external [2,3] give [1, external 2, external 3]. Own children without the id
	 * never match, since no null key is stored.
	 */
	private XmlElement mergeWith( XmlElement externalElement, String idAttr )
	{
		Map map = new HashMap( externalElement.getElementCount() );
		for ( int i = 0, len = externalElement.getElementCount() ; i < len ; i++ ) {
			String id = externalElement.getElement( i ).getAttributeValue( idAttr );
			if ( id == null ) { throw new IllegalArgumentException( "No attribute value for " + idAttr ); }
			if ( map.containsKey( id ) ) { throw new IllegalArgumentException( "Duplicate attribute value for " + idAttr + " : " + id ); }
			map.put( id, externalElement.getElement( i ) );
		}
		XmlElement target = new XmlElement( this );
		for ( int i = 0, len = target.getElementCount() ; i < len ; i++ ) {
			String id = target.getElement( i ).getAttributeValue( idAttr );
			if ( map.containsKey( id ) ) {
				// Replacing in place keeps the matched child's position.
				target.elements.set( i, (XmlElement) map.get( id ) );
				map.remove( id );
			}
		}
		for ( Iterator iter = map.values().iterator() ; iter.hasNext() ; ) {
			// Unmatched external children are appended in HashMap iteration order.
			target.addElement( (XmlElement) iter.next() );
		}
		return target;
	}

	/**
	 * For many attributes this returns the live storage, so callers that edit it must copy it
	 * first.
	 */
	Map getAttributes()
	{
		return attributes == null ? Collections.EMPTY_MAP : attributes.getMap();
	}

	/**
	 * Never builds the two-pair form. A single entry must have String key and value or the cast
	 * fails. Larger maps are copied, not kept.
	 */
	void setAttributes( Map attributes )
	{
		if ( attributes == null || attributes.isEmpty() ) {
			this.attributes = null;
		}
		else if ( attributes.size() == 1 ) {
			Map.Entry e = (Map.Entry) attributes.entrySet().iterator().next();
			this.attributes = new XA1( (String) e.getKey(), (String) e.getValue() );
		}
		else {
			XAHash hash = new XAHash( attributes.size() );
			hash.putAll( attributes );
			this.attributes = hash;
		}
	}

	/**
	 * Source attributes overwrite target ones of the same name; the others are kept. The source
	 * children are snapshotted first, so the loop is not disturbed even when source is target,
	 * whose list addAndReplaceElement changes.
	 */
	public static void mergeElements( XmlElement target, XmlElement source )
	{
		Map atts = source.getAttributes();
		if ( atts != null && !atts.isEmpty() ) {
			Map newAtts = new HashMap( target.getAttributes() );
			for ( Iterator iter = atts.entrySet().iterator() ; iter.hasNext() ; ) {
				Map.Entry e = (Map.Entry) iter.next();
				newAtts.put( e.getKey(), e.getValue() );
			}
			target.setAttributes( newAtts );
		}
		int count = source.getElementCount();
		List list = new ArrayList( count );
		for ( int i = 0 ; i < count ; i++ ) {
			list.add( source.getElement( i ) );
		}
		for ( int i = 0, len = list.size() ; i < len ; i++ ) {
			target.addAndReplaceElement( (XmlElement) list.get( i ) );
		}
	}
}
