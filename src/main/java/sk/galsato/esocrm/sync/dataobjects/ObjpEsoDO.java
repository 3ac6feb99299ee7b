/*
 * Holds one "ObjpEso" line. idObj is parsed as a Long and the amount and price fields as
 * BigDecimals; empty numeric values leave them null.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.math.BigDecimal;

public class ObjpEsoDO extends BaseDO 
{
    private static final long serialVersionUID = -4065566416042386296L;
    
	public Long idObj;	
	
	public String kprod;
	
	public BigDecimal mnozs; 
	
	public String lokzla;
	
	public String kmj;
	
	public BigDecimal csdm;
	
	public BigDecimal cszak;
	
	public String mena;
	
	public BigDecimal cenmj;
	
	public String kmjcen;
	
	public String rc;

	@Override
	public String getItemElement ()
	{
		return "ObjpEso";
	}

}
