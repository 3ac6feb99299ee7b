/*
 * Holds one "Stret" item. Every field except datum is a string, so trvanie is kept as text; datum
 * becomes a Calendar at midnight of the parsed yyyy-MM-dd date.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;
import java.util.Calendar;

public class StretDO extends BaseDO implements Serializable
{
    private static final long serialVersionUID = -2858495392740335539L;
    
	public String typ;
	
	public String sts;
	
	public String miesto;
	
	public String trvanie;
	
	public String predmet;
	
	public String priebeh;
	
	public String ulohy;
	
	public String zaver;
	
	public Calendar datum;

	@Override
	public String toString ()
	{
		return "UlohyDO [typ=" + typ + ", sts=" + sts + ", miesto=" + miesto
				+ ", trvanie=" + trvanie + ", predmet=" + predmet + ", priebeh="
				+ priebeh + ", ulohy=" + ulohy + ", zaver=" + zaver
				+ ", datum=" + datum + "]";
	}

	@Override
	public String getItemElement ()
	{
		return "Stret";
	}
}
