/*
 * Holds one "Sklad" item. aktstav is a BigDecimal and stays null when its element is empty; the
 * four codes are strings.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.math.BigDecimal;

public class SkladDO extends BaseDO 
{
    private static final long serialVersionUID = 2124146097859277932L;
    
    public String kod;
    
    public String naz;
    
    public String kprod;
    
    public String kmj;
    
    public BigDecimal aktstav;    

	@Override
	public String getItemElement ()
	{
		return "Sklad";
	}

	
}
