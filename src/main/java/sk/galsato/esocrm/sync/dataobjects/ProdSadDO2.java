/*
 * Like the "ProdSad" item, but named "ProdSad2" and adding an idLops kept as text.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class ProdSadDO2 extends BaseDO 
{
    private static final long serialVersionUID = 2124146097859277932L;

	public String ici;

    public String kprod;
    
    public String idLops;
    
	@Override
	public String getItemElement ()
	{
		return "ProdSad2";
	}

}
