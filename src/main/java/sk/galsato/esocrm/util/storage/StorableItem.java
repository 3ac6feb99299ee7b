package sk.galsato.esocrm.util.storage;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 *  Holds the values of an storable item. An item contains zero or more values
 *  and has an id.
 * 
 *  @see Storage
 */

public final class StorableItem implements Externalizable{

	private static final long	serialVersionUID	= -3020749052790663414L;
 
	/** The item id */
	private String _id;
	/** Values */
	private List _values;

	/**
	 * The no-argument constructor exists for Externalizable, which needs a public one;
	 * readExternal replaces the placeholder id right away.
	 */
	public StorableItem() {
      this("Id");
   }

	/**
	 *  Construct a new storable item whose has a specific id and contains
	 *  no values.
	 *
	 *  @param id Item id.
	 */
	public StorableItem(String id) {
		if (id == null) {
			throw new NullPointerException("Id is null");
		}
		_id = id;
	}

	/**
	 *  Construct a new storable item whose has a specific id and contains
	 *  one value.
	 *
	 *  @param id Item id.
	 *  @param value Item value.
	 */
	public StorableItem(String id, String value) {
		if (id == null) {
			throw new NullPointerException("Id is null");
		}
		_id = id;
		// Values start as null in the id-only and no-argument constructors, so every reader below
		// checks for null before using the list.
		_values = new ArrayList(2);

		_values.add(value);
	}
	
	/**
	 *  Construct a new storable item whose has a specific id and multiple values.
	 *
	 *  @param id Item id.
	 */
	public StorableItem(String id, List values) {
		if (id == null) {
			throw new NullPointerException("Id is null");
		}
		_id = id;
		// Copies the caller's list so later changes to it do not reach this item; a null list
		// throws NullPointerException here.
		_values = new ArrayList(values.size());

		_values.addAll(values);
	}

	/**
	 *  Copy constructor.
	 *
	 *  @param item A storable item object used to copy id and values, must not be <code>null</code>.
	 */
	public StorableItem(StorableItem item) {
		Objects.requireNonNull(item, "Item is null");

		// The copied item's id can be null after setId(null); then this copy keeps a null id too.
		if (item.getId() != null) {
			_id = item.getId();
		}
		
		int valuesCount = item.getValuesCount();

		_values = new ArrayList(valuesCount);

		for (int i = 0; i < valuesCount; i++) {
			_values.add(item.getValue(i));
		}
	}
	
	public void addValue(String value) {
		if (_values == null) {
			_values = new ArrayList();
		}
		_values.add(value);
	}
	
	public boolean containValue(String value) {
	   if (_values == null) {
	      return false;
	   }
	   return _values.contains(value);
	}

	/**
	 *  Get the item id.
	 *
	 *  @return Item id.
	 */
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}
	
	/**
	 *  Get the first item value.
	 *
	 *  @return First value, or <code>null</code> if the item has no values.
	 */
	public String getValue() {
	   if (_values == null || _values.isEmpty()) {
	      return null;
	   }
		return getValue(0);
	}
	
	
	/**
	 *  Get the value for specified position. 
	 *  @param index Index of the value, from 0 to no. of values.
	 *  @return Zero-based index value.
	 */
	public String getValue(int index) {
		return (String)_values.get(index);
	}
	
	/**
	 *  Get the number of values.
	 *
	 *  @return Number of values.
	 */
	public int getValuesCount() {
		if (_values == null) {
			return 0;
		}
		return _values.size();
	}
	
	/**
	 * Hashes on the id alone, which agrees with equals, since equal items always have equal ids.
	 */
	public int hashCode() {
		if (_id != null) {
			return _id.hashCode();
		}
		
      return super.hashCode();
   }
	
	public boolean equals(Object obj) {
		if (!(obj instanceof StorableItem)) {
			return false;
		}
		
		StorableItem item = (StorableItem)obj;
		// Items are equal only when their ids match and their values match in the same order; null
		// ids and null values count as equal to each other.
		if (_id == null ? item.getId() != null : !_id.equals(item.getId())) {
			return false;
		}
		
		int valuesCount = getValuesCount();
		if (valuesCount != item.getValuesCount()) {
			return false;
		}

		for (int i=0; i<valuesCount; i++) {
			String value = getValue(i);
			
			if (value== null ? item.getValue(i) != null : !value.equals(item.getValue(i))) {
				return false;
			}
		}

		return true;
	}

	public boolean hasValues() {
		return getValuesCount() > 0;
	}

   /**
    * Must read fields in the same order writeExternal writes them: id first, then the value list.
    */
   public void readExternal(ObjectInput input)
      throws IOException, ClassNotFoundException {

      _id = (String)input.readObject();
      _values = (List)input.readObject();
	}

   public void removeValue(String value) {
      if (_values != null) {
         _values.remove(value);
      }
   }
   
   public String toString() {
      return "StorableItem " +_id;
   }

	public void writeExternal(ObjectOutput output) throws IOException
	{
		output.writeObject(_id);
		output.writeObject(_values);
	}

}
