/*
 * Represents a "SyncError" item whose parsing always flags the record as an error.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class ErrorDO extends BaseDO 
{
    private static final long serialVersionUID = 7124451599048440858L;

    public String errorMsg;
    
    public String errorCode;
    
    public ErrorDO ()
    {
        super();
    }
    
    /**
     * operation stays null here, so isError is false until handleElement runs.
     */
    public ErrorDO (String errMsg)
    {
        super();
        errorMsg = errMsg;
    }

    @Override
    public boolean handleElement (String xmlElem, String value)
    {
        boolean result = super.handleElement(xmlElem, value);
        
        // Set after the super call, so it overrides any value an Op element has just stored.
        operation = "E";
        
        return result;
    }

	@Override
    public String toString()
    {
        return "ErrorDO [errorCode=" + errorCode + ", errorMsg=" + errorMsg
                + ", recordId=" + recordId + "]";
    }

    @Override
	public String getItemElement ()
	{
		return "SyncError";
	}
}
