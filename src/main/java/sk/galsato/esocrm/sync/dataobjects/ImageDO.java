/*
 * Describes one "Image" item with its path, type, sizes and content text.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class ImageDO extends BaseDO 
{
	/**
	 * Defaults to "S" on construction and changes only when a to_sync element is parsed.
	 */
	public String to_sync = "S";
	
	public String path;
	
	public String idtzav;
	
	public String type;
	
	/**
	 * Parsed via Double and truncated, so "12.7" gives 12.
	 */
	public Integer size;
	
	public Integer encoded_size;
	
	public String content;
	
	public Long eso_id;
	
	public Long idp;
	
	public String kod;
	
	public String naz;
	
	@Override
	public String toString ()
	{
		return "TO_SYNC(" + to_sync + ") IDS[" + recordId + "|" + eso_id + "] of " + idtzav + " - " + path + " SIZES["+size+"|" + encoded_size + "] ";
	}

	@Override
	public String getItemElement ()
	{
		return "Image";
	}
	
}
