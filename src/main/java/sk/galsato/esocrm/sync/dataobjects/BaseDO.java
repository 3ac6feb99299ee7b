package sk.galsato.esocrm.sync.dataobjects;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.util.StringUtil;

/**
 * Base of all sync data objects: public fields are filled from XML by reflection and read back as
 * a name-to-value map.
 */
public abstract class BaseDO implements Serializable
{

    private static final long serialVersionUID = -5120639038332687494L;

	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by every data object, so
	 * parsing from several threads at once can corrupt results.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

	public Long recordId;
	
	public Long esoId;
	
	public String operation;
    
    /**
     * Built lazily on the first handleElement call; transient, so after deserialization it is null
     * and is rebuilt.
     */
    private transient Map<String, Field> fieldsMap = null;
    
    public BaseDO ()
    {
    	
    }
    
    /**
     * Method for correct conversion values from XML to apropriate value type declared in your input class
     * @param xmlElem
     * @param value
     * @return true if value has been handled correctly. There is no any detection if inputed element is correct
     */
    public boolean handleElement (String xmlElem, String value)
    {
    	boolean result = false;
        // Id, EsoId and Op are handled here, but the field lookup below still runs, so the element
        // may also set a public field of that name.
        if ("Id".equals(xmlElem))
        {
        	// Non-digit characters are stripped, e.g. "R-123" becomes 123; a value with no digits
        	// leaves recordId unchanged.
        	if (!StringUtil.isDigitString(value))
        	{
        		value = value.replaceAll("\\D+","");
        	}
        	if (!StringUtil.isNullOrBlank(value))
        	{
        		recordId = new Long(value);
        	}
        }
		else if ("EsoId".equals(xmlElem))
		{
			// A null or non-numeric value throws NumberFormatException, which is not caught in
			// this method.
			esoId = new Long(value);
		}
		else if ("Op".equals(xmlElem))
        {
        	operation = value;
        }
        
        if (fieldsMap == null)
        {
            fieldsMap = getFieldsMap();
        }
        
        // Keys are upper-cased field names, so "KPROD" and "kprod" match the same field; two
        // public fields differing only in case keep just one.
        Field field = fieldsMap.get(xmlElem.toUpperCase());
        
        if (field == null)
        {
            return result;
        }

        try 
        {
            if (field.getType().equals(String.class))
            {
                // Strings are stored as given, including null and empty.
                field.set(this, value);
            }
            else
            {
            	// Empty input leaves non-String fields untouched and returns false.
            	if (value == null || StringUtil.isNullOrEmpty(value))
            	{
            		result = false;
            		return result;
            	}
            	else
            	{
            		if (field.getType().equals(Integer.class) || field.getType().equals(int.class))
            		{
            			// Parsed through Double so "3.0" is accepted; fractions are truncated,
            			// e.g. "3.9" gives 3.
            			field.set(this, new Double(value).intValue());
            		}
            		else if (field.getType().equals(Long.class) || field.getType().equals(long.class))
            		{
            			field.set(this, new Long(value));
            		}
            		else if (field.getType().equals(Double.class) || field.getType().equals(double.class))
            		{
            			field.set(this, new Double(value));            			
            		}
            		else if (field.getType().equals(Boolean.class) || field.getType().equals(boolean.class))
            		{
            			// Anything other than "true" in any case becomes false.
            			field.set(this, "true".equalsIgnoreCase(value));
            		}
            		else if (field.getType().equals(Date.class))
            		{
            			field.set(this, SDF.parse(value));            			
            		}
            		else if (field.getType().equals(Calendar.class))
            		{
            			// Time of day is zero and the calendar uses the default time zone.
            			Calendar calendar = Calendar.getInstance();
            			calendar.setTime(SDF.parse(value));
            			field.set(this, calendar);            			
            		}
            		else if (field.getType().equals(BigDecimal.class))
                    {
                        field.set(this, new BigDecimal(value));            			
                    }
            		else
            		{
            			// Field types not listed here, such as enums, are not set and return
            			// false.
            			result = false;
            			return result;
            		}
            	}
            }
            result = true;
        } 
        catch (IllegalAccessException e) 
        {
            Log.exception(this, e);
        } 
        catch (IllegalArgumentException e) 
        {
            Log.exception(this, e);
        }
        catch (ParseException e) 
        {
            Log.exception(this, e);
        }
        
        // Number format errors from new Long, new Double or new BigDecimal are not caught and
        // propagate to the caller.
        return result;
    }
    
    /**
     * Method for Sync - getting Map of properties and theirs names
     * @return map of properties
     */
    public Map<String, Object> getFieldToValueMap()
    {
        // Keys are upper-case field names except the record id, which goes under "_id"; operation
        // is left out.
        Map<String, Object> result = new HashMap<String,Object>();
        
        Map<String, Field> fieldsMap = getFieldsMap();
        
        try
        {
            for (String name : fieldsMap.keySet())
            {
                Field field = fieldsMap.get(name);
                if ("operation".equalsIgnoreCase(name))
                {
                    continue;
                }
                else if ("recordId".equalsIgnoreCase(name))
                {
                    result.put("_id", field.get(this));
                }
                else
                {
                    result.put(name, field.get(this));
                }
            }
        }
        catch (IllegalAccessException e)
        {
            Log.exception(this, e);
            // Only public fields are listed, so this is not expected in practice.
            throw new RuntimeException("Fatal error");
        }
        
        return result;
    }
    
    /**
     * Method for Sync - determination if current record has been flagged as Update record
     * @return true - if record has been flagged for update, false otherwise
     */
	public boolean isUpdate()
	{
		return "U".equals(operation);
	}

    /**
     * Method for Sync - determination if current record has been flagged as Delete record
     * @return true - if record has been flagged for delete, false otherwise
     */
	public boolean isDelete()
	{
		return "D".equals(operation);
	}

	/**
     * Method for Sync - determination if current record has been flagged as Insert record
     * @return true - if record has been flagged for insert, false otherwise
     */
	public boolean isInsert()
	{
		return "I".equals(operation);
	}
	
	/**
     * Method for Sync - determination if current record has been flagged as Duplicate record
     * @return true - if record has been flagged as duplicate, false otherwise
     */
	public boolean isDuplicate()
	{
		// Matching is case-sensitive, so "dup" does not count as a duplicate.
		return "Dup".equals(operation);
	}
	
	/**
     * Method for Sync - determination if current record has been flagged as Error record
     * @return true - if record has been flagged as error, false otherwise
     */
	public boolean isError()
	{
		return "E".equals(operation);
	}
	
	@Override
    public String toString()
    {
        return "BaseDO [recordId=" + recordId + "]";
    }

	private HashMap<String,Field> getFieldsMap()
	{
	    HashMap<String, Field> result = new HashMap<String,Field>();
	    // getFields returns only public fields, including inherited ones such as recordId, esoId
	    // and operation.
	    for (Field field : this.getClass().getFields())
        {
	        result.put(field.getName().toUpperCase(), field);
        }
	    
	    return result;
	}

	/**
	 * Method for Sync - getting Items name in XML document
	 * @return name of Item in XML
	 */
	public abstract String getItemElement();
	
}
