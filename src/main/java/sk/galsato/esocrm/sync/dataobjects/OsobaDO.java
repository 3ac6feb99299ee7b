/*
 * Holds one "Osoba" item made of string attributes plus dtNar, a Calendar parsed from yyyy-MM-dd
 * text.
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.util.Calendar;

public class OsobaDO extends BaseDO 
{
    private static final long serialVersionUID = 2124146097859277932L;

	public String ici;

    public String prVy;

    public String mno;
    
    public String prz;
    
    public String titul; 
    
    public String pzc;
    
    /**
     * Text not in yyyy-MM-dd form raises ParseException inside BaseDO, which logs it, returns
     * false and leaves this field as it was.
     */
    public Calendar dtNar;
    
    public String pin;
    
    public String tel1;
    
    public String tel2;
    
    public String hobby;
    
    public String pozn;
    
    /**
     * Prints dtNar with Calendar's own toString rather than as a formatted date; pin is not
     * included.
     */
    @Override
    public String toString()
    {
        return "OsobaDO [ici=" + ici + ", prVy=" + prVy + ", mno=" + mno
                + ", prz=" + prz + ", titul=" + titul + ", pzc=" + pzc
                + ", dtNar=" + dtNar + ", tel1=" + tel1 + ", tel2=" + tel2
                + ", hobby=" + hobby + ", pozn=" + pozn + "]";
    }

	@Override
	public String getItemElement ()
	{
		return "Osoba";
	}
}
