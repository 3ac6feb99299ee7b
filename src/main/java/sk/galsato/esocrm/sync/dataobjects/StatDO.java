/*
 * Holds one "Stat" item of generic values: six BigDecimal numbers, three dates, two text values,
 * and the idKprod and idKpo keys as Longs. Kprod is matched case-insensitively, so an element
 * named KPROD or kprod fills it, and getFieldToValueMap reports it as KPROD.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

public class StatDO extends BaseDO implements Serializable 
{
    private static final long serialVersionUID = -2858495392740335539L;

    public String kod;
    
    public String popis;
    
    public String naz;
	
    public String Kprod;
    
	public BigDecimal hod1;
	
	public BigDecimal hod2;
	
	public BigDecimal hod3;
	
	public BigDecimal hod4;
	
	public BigDecimal hod5;
	
	public BigDecimal hod6;
	
    public Calendar datum1;
    
    public Calendar datum2;
    
    public Calendar datum3;
    
    public String hodA;
    
    public String hodB;
    
    /**
     * Kept apart from Kprod because the upper-cased keys IDKPROD and KPROD differ.
     */
    public Long idKprod;
    
    public Long idKpo;

	@Override
    public String toString()
    {
        return "StatDO [kod=" + kod + ", popis=" + popis + ", naz=" + naz
                + ", hod1=" + hod1 + ", hod2=" + hod2 + ", hod3=" + hod3
                + ", hod4=" + hod4 + ", hod5=" + hod5 + ", hod6=" + hod6
                + ", datum1=" + datum1 + ", datum2=" + datum2 + ", datum3="
                + datum3 + ", hodA=" + hodA + ", hodB=" + hodB + "]";
    }

	@Override
    public String getItemElement()
    {
        return "Stat";
    }
    
}
