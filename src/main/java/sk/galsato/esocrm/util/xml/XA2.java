/*
 * Holds exactly two attribute pairs in fields. Lookups test the first name and then the second, so
 * if both names are equal the first value wins. setValue changes the first matching name only and
 * never adds a pair.
 */
package sk.galsato.esocrm.util.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Allows attribute access to trivial Map (size = 2) without needless extra resource consumption.
 */
class XA2 implements XA
{

	private String	_name1;
	private String	_value1;
	private String	_name2;
	private String	_value2;

	XA2( String name1, String value1, String name2, String value2 )
	{
		Objects.requireNonNull( name1, "Name 1 is null" );
		Objects.requireNonNull( name2, "Name 2 is null" );
		_name1 = name1;
		_value1 = value1;
		_name2 = name2;
		_value2 = value2;
	}


	public String getValue( String name )
	{
		if ( _name1.equals( name ) ) { return _value1; }
		if ( _name2.equals( name ) ) { return _value2; }
		return null;
	}


	/**
	 * Each call builds a new map, so edits to it do not reach this object. If both names are
	 * equal, the map holds one entry with the second value.
	 */
	public Map getMap()
	{
		// A capacity of 3 keeps two entries below the 0.75 load threshold (3 × 0.75 = 2.25), so
		// the map never resizes.
		Map map = new HashMap( 3 );
		map.put( _name1, _value1 );
		map.put( _name2, _value2 );
		return map;
	}


	public void setValue( String name, String value )
	{
		if ( name.equals( _name1 ) ) {
			_value1 = value;
		}
		else if ( name.equals( _name2 ) ) {
			_value2 = value;
		}
	}

}
