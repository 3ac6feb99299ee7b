/*
 * A "Dnes" item whose own eso_id field is matched only by an element spelled eso_id, not EsoId.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class DnesDO extends BaseDO 
{
    private static final long serialVersionUID = -4065566416042386296L;

    public Long eso_id;
    
	@Override
	public String getItemElement ()
	{
		return "Dnes";
	}

}
