/*
 * Holds exactly one attribute pair. A lookup by any other name, including null, yields null.
 * setValue changes the value only for this name and never adds a pair. getMap returns an immutable
 * single-entry map.
 */
package sk.galsato.esocrm.util.xml;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * Allows attribute access to trivial Map (size = 1) without needless extra resource consumption.
 */
class XA1 implements XA
{

	private String	name;
	private String	value;


	XA1( String name, String value )
	{
		Objects.requireNonNull( name, "Name is null" );
		this.name = name;
		this.value = value;
	}


	public String getValue( String name )
	{
		return this.name.equals( name ) ? value : null;
	}


	public Map getMap()
	{
		return Collections.singletonMap( name, value );
	}


	String getName()
	{
		return name;
	}


	String getValue()
	{
		return value;
	}


	/**
	 * A null name throws NullPointerException here.
	 */
	public void setValue( String name, String value )
	{
		if ( name.equals( this.name ) ) { this.value = value; }
	}

}
