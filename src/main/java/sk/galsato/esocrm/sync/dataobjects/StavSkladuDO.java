/*
 * A "StavSkladu" item: a kprod string and its aktstav as a BigDecimal.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.math.BigDecimal;

public class StavSkladuDO extends BaseDO 
{
	
	private static final long serialVersionUID = 1702679152707853314L;

	public String kprod;
	
	public BigDecimal aktstav;
	
	@Override
	public String getItemElement ()
	{
		return "StavSkladu";
	}

}
