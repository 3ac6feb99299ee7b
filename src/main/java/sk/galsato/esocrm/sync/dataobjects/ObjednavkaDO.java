/*
 * An "Obj" item whose only own field, extDok, takes the element text unchanged.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class ObjednavkaDO extends BaseDO 
{
    private static final long serialVersionUID = -4065566416042386296L;

	public String extDok;

	@Override
	public String getItemElement ()
	{
		return "Obj";
	}

}
