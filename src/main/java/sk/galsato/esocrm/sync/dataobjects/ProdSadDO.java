/*
 * A "ProdSad" item linking an ici value with a kprod value, both kept as raw strings.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class ProdSadDO extends BaseDO 
{
    private static final long serialVersionUID = 2124146097859277932L;

	public String ici;

    public String kprod;
    
	@Override
	public String getItemElement ()
	{
		return "ProdSad";
	}

}
