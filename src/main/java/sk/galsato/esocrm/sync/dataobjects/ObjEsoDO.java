/*
 * Holds one "ObjEso" item. dtVys and dtRoz become Calendars from yyyy-MM-dd text, csdm and cszak
 * become BigDecimals, and the rest stay strings.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.math.BigDecimal;
import java.util.Calendar;

public class ObjEsoDO extends BaseDO 
{
    private static final long serialVersionUID = -4065566416042386296L;
    
	public String ici;
	
	public String dok;
	
	public String poz;
	
	public String loktyd;
	
	public String stav;
	
	public Calendar dtVys;
	
	public BigDecimal csdm;
	
	public BigDecimal cszak;
	
	public Calendar dtRoz;
	
	public String pRek;
    
	@Override
	public String getItemElement ()
	{
		return "ObjEso";
	}

}
