/*
 * Holds one "EdelLodl" XML item for BaseDO's reflective parser. Field lookup upper-cases names, so
 * capitalised fields such as Dok or KpoPrijIci match XML elements in any letter case.
 * getFieldToValueMap reports them under upper-case keys, for example DOK.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

public class EdelLodlDO extends BaseDO implements Serializable    
{

    private static final long serialVersionUID = 744564564639823753L;

    public String Dok;

    public String Krt;

    public String Drd;

    public BigDecimal CsDm;

    public BigDecimal Brutto;

    public String KpoPrijIci;

    public String KpoPrijNaz;
    
    public String stsExport;
    
    public String SpUhr;
    
    public String UseLoof;
    
    public String ConfirmForm;
    
    public Long NavId;
    
    public String KadrUlica;
    
    public String KadrMesto;
    
    public Calendar DtRoz;
    
    public String IsNavratka;
    
    public String IsReklamacia;
    
    public String StsExpd;
    
    public String IsFaktura;
    
    /**
     * Parsed through Double first, so "2.0" or "2.9" both become 2.
     */
    public Integer Pvrt;

	@Override
	public String toString ()
	{
		return "EdelLodl [Dok=" + Dok + ", Drd=" + Drd + ", KpoPrijIci="
				+ KpoPrijIci + ", KpoPrijNaz=" + KpoPrijNaz + "]";
	}
	
	@Override
	public String getItemElement ()
	{
		return "EdelLodl";
	}
}
