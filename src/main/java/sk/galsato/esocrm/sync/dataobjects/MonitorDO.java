/*
 * Holds one "Monitor" item. Besides its string attributes, it keeps a dtod to dtdo date range
 * parsed from yyyy-MM-dd text into Calendars.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.util.Calendar;

public class MonitorDO extends BaseDO 
{
    private static final long serialVersionUID = 2124146097859277932L;

	public String typ;

    public String naz;

    public String pcen;
    
    public String poz;
    
    public String spec;
    
    public String kod;
    
    public String nazm;
    
    public String kodm;
    
    public Calendar dtdo;
    
    public Calendar dtod;

    @Override
	public String getItemElement ()
	{
		return "Monitor";
	}

}
