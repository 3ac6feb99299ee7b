/*
 * A "PredCen" item with three String fields copied from the element text.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class PredCenDO extends BaseDO 
{
    private static final long serialVersionUID = 2124146097859277932L;

	public String naz;

    public String kpc;
    
    public String poz;

    @Override
	public String getItemElement ()
	{
		return "PredCen";
	}

}
