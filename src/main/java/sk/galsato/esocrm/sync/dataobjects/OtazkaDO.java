/*
 * Holds one "Otazka" item. pci and ids go through Double, so "3.0" parses to 3.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class OtazkaDO extends BaseDO 
{
    private static final long serialVersionUID = 2124146097859277932L;

    public String type;
    
    public Integer pci;
    
    public Integer ids;

    public String ptyp;

    public String question;

    @Override
	public String getItemElement ()
	{
		return "Otazka";
	}

}
