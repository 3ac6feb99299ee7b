/*
 * Holds one "Loktyd" item whose four String fields take the element text verbatim; prek and pdef
 * stay text rather than booleans.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;

/**
 * Dataobject for Loktyd groups  
 */
public class LoktydDO extends BaseDO implements Serializable
{
	private static final long serialVersionUID = 1138624431029251152L;
	
	public String ktyd;

	public String naz;
	
	public String prek;
	
	public String pdef;
	
	@Override
	public String toString ()
	{
		return "LoktydDO [ktyd=" + ktyd + ", naz=" + naz + ", pdef=" + pdef
				+ ", prek=" + prek + "]";
	}

	@Override
	public String getItemElement ()
	{
		return "Loktyd";
	}

	
}
