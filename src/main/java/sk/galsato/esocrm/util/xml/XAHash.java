package sk.galsato.esocrm.util.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows attribute access to HashMap without needless extra resource consumption.
 */
class XAHash extends HashMap implements XA
{

	XAHash( int size )
	{
		// A load factor of 1.0 keeps the table from resizing while it holds up to size entries.
		super( size, 1.0f );
	}


	public String getValue( String name )
	{
		return (String) get( name );
	}


	public void setValue( String name, String value )
	{
		// Like the fixed-size stores, it replaces existing attributes only and adds nothing new.
		if ( containsKey( name ) ) { put( name, value ); }
	}


	public Map getMap()
	{
		// The map itself, not a copy, so changes through it change the element's attributes.
		return this;
	}

}
