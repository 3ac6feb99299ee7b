/*
 * A "StavObj" item pairing kprod, dok and stav strings with a BigDecimal mndl.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.math.BigDecimal;

public class StavObjDO extends BaseDO 
{
	
	private static final long serialVersionUID = 1702679152707853318L;

	public String kprod;
	
	public String dok;
	
	public String stav;
	
	public BigDecimal mndl;

	@Override
	public String getItemElement ()
	{
		return "StavObj";
	}

}
