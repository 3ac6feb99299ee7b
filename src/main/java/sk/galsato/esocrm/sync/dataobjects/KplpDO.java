/*
 * Holds one "PlatPodmienky" item with two String fields, kplp and naz, copied unchanged from the
 * XML text.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;

public class KplpDO extends BaseDO implements Serializable
{
	private static final long serialVersionUID = 7471625105439823753L;

	public String kplp;
	
	public String naz;
	
	@Override
	public String toString ()
	{
		return "KplpDO [kplp=" + kplp + ", naz=" + naz + "]";
	}

	@Override
	public String getItemElement ()
	{
		return "PlatPodmienky";
	}

}
