/*
 * Holds one "EdelLodlp" line item. idLodl is parsed to a Long and mnMj to a BigDecimal; an empty
 * value leaves either field null.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.math.BigDecimal;

public class EdelLodlpDO extends BaseDO 
{
    private static final long serialVersionUID = -4065447716042386296L;

    public String typ;
    
    public Long idLodl;

    public String poz;

    public String kprod;

    public String kprodNaz;

    public String krek;

    public String kmj;

    public BigDecimal mnMj;
   
    public String stsExpd;
    
	@Override
	public String toString ()
	{
		return "EdelLodlp [Kprod=" + kprod + ", mnMj=" + mnMj + ", kmj=" + kmj + "]";
	}


    @Override
	public String getItemElement ()
	{
		return "EdelLodlp";
	}

}
