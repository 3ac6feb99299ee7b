package sk.galsato.esocrm.sync.dataobjects;

/**
 * Response for beginning of EdelLodl sync
 *
 */
public class EdelLodlSyncResponseDO extends BaseDO 
{
    private static final long serialVersionUID = -111566416042386296L;

    public String todo;
    
	@Override
	public String getItemElement ()
	{
		return "EdelLodlSyncResponse";
	}

}
