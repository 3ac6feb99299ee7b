/*
 * Carries one "Cena" price record parsed by BaseDO.handleElement. The BigDecimal fields are built
 * straight from the text, and dtOd and dtDo are parsed as yyyy-MM-dd into Calendars at midnight in
 * the default time zone.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.math.BigDecimal;
import java.util.Calendar;

public class CenaDO extends BaseDO 
{
    private static final long serialVersionUID = -296552262623329292L;

	public String kprod;

    public String kpc;

    public BigDecimal cena;

    public String mena;

    public Calendar dtOd;

    public Calendar dtDo;

    public String bezZlavy;
    
    public String kmj;
    
    public BigDecimal prepocet;

    public BigDecimal cenaSDPH;
    
    public BigDecimal cenaBezDPH;    

    public String kdphur;
    
    public String bezPrirazky;    
	
    @Override
	public String getItemElement ()
	{
		return "Cena";
	}

}
