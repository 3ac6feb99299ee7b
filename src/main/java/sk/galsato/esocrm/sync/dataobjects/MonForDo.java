/*
 * A "MonFor" item carrying only the inherited id, esoId and operation.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class MonForDo extends BaseDO 
{
    private static final long serialVersionUID = 7812806695959481018L;

	@Override
	public String getItemElement ()
	{
		return "MonFor";
	}

}
