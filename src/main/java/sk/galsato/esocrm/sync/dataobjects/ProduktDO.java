/*
 * Holds one "Produkt" item. String fields take the text as is, while the BigDecimal fields such as
 * mnPred, brutto or mpc are built with new BigDecimal. Malformed numbers raise
 * NumberFormatException, a subclass of IllegalArgumentException, so BaseDO logs it and
 * handleElement returns false with the field left unchanged.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Dataobject for class Produkt
 */
public class ProduktDO extends BaseDO implements Serializable    
{
    private static final long serialVersionUID = 1138624431029251152L;

    public String kprod;
    
    public String ean;
    
    public String naz;    
    
    public String kmj;
    
    public String kmjPred;
    
    public BigDecimal mnPred;

    public String kmj2;
    
    public BigDecimal mn2;

    public String sku;
    
    public String skuNaz;
    
    public String skuPar;
    
    public String skuNazPar;

    public String sts;

    public BigDecimal brutto;

    public BigDecimal cenaSkl;
    
    public BigDecimal minObjMn;
    
    public BigDecimal mpc;
    
    public String spec;
    
    public String spec1;
    
    public String akcia;
    
    public String pzlava;
    
    public String novinka;
    
    public String kprodAlt;
    
    public String pNas;

	/**
	 * BigDecimals print with their own scale, so a parsed "1.50" shows as 1.50.
	 */
	@Override
	public String toString ()
	{
		return "ProduktDO [kprod=" + kprod + ", ean=" + ean + ", naz=" + naz
				+ ", kmj=" + kmj + ", kmjPred=" + kmjPred + ", mnPred=" + mnPred
				+ ", kmj2=" + kmj2 + ", mn2=" + mn2 + ", sku=" + sku + ", skuNaz=" + skuNaz
				+ ", skuPar=" + skuPar + ", skuNazPar=" + skuNazPar + ", brutto=" + brutto + ", cenaSkl=" + cenaSkl
				+ ", mpc=" + mpc 
				+ ", aktStav=" 
				+ ", spec=" + spec + ", spec1=" + spec1 + "]";
	}

	@Override
	public String getItemElement ()
	{
		return "Produkt";
	}
	
}
