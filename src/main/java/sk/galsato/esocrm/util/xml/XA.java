/*
 * Attribute storage for one element: lookup, update of existing names, and a Map view.
 */
package sk.galsato.esocrm.util.xml;

import java.io.Serializable;
import java.util.Map;

interface XA extends Serializable
{

	Map getMap();

	String getValue( String name );

	void setValue( String name, String value );

}
