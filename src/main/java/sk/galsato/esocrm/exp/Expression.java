/*
 * Common contract for every node of the filter expression tree, covering XML export, naming and a
 * numeric kind code read through getType.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;

import sk.galsato.esocrm.util.xml.XmlElement;

public interface Expression extends Serializable, Cloneable {

	/**
	 * Kind codes returned by getType so callers can tell node kinds apart without instanceof.
	 */
	public static final int TYPE_VALUE = 1;
	
	public static final int TYPE_REFERENCE = 2;
	
	public static final int TYPE_EXPRESSION = 3;
	
	public static final int TYPE_FUNCTION = 4;
	
	public static final int TYPE_CAST = 5;

    XmlElement toXml();

    String getClassName();

    String getName();

    void setName(String name);
    
    int getType(); 
}
