/*
 * A "MonCen" item with no own fields, only the inherited id, esoId and operation.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class MonCenDO extends BaseDO 
{
    private static final long serialVersionUID = -4065566416042386296L;

	@Override
	public String getItemElement ()
	{
		return "MonCen";
	}

}
