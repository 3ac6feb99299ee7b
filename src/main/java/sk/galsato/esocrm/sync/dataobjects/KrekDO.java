/*
 * Holds one "Reklamacie" item. All four fields are Strings, so BaseDO stores each element's text
 * as is, including empty text.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;

/**
 * Dataobject for Reklamacie groups  
 */
public class KrekDO extends BaseDO implements Serializable
{
	private static final long serialVersionUID = 1138624431029251152L;
	
	public String krek;
	
	public String naz;
	
	public String puz;
	
	public String pmovtool;
	
	@Override
	public String toString ()
	{
		return "KrekDO [krek=" + krek + ", naz=" + naz + ", puz=" + puz
				+ ", pmovtool=" + pmovtool + "]";
	}

	@Override
	public String getItemElement ()
	{
		return "Reklamacie";
	}
	
}
