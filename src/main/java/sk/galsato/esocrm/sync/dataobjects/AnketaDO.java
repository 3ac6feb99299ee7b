/*
 * Holds one parsed "Anketa" XML item: a name naz and a plOd to plDo date range that BaseDO fills
 * from yyyy-MM-dd text.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.util.Calendar;

public class AnketaDO extends BaseDO 
{
    private static final long serialVersionUID = 2124146097859277932L;

	public String naz;

    public Calendar plOd;

    public Calendar plDo;

	@Override
	public String getItemElement ()
	{
		return "Anketa";
	}

}
