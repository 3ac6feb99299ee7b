/*
 * Wraps a single value together with an optional map of extra properties, so a cell can carry
 * metadata beside its data. Ordering looks only at the wrapped values, and serialization writes
 * the value and then the map.
 */
package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

public final class PropertyValue
		implements Externalizable, Comparable {
	private static final long serialVersionUID = 2817076763357433077L;

	private Object value;
	private Map properties;

	public PropertyValue() {
	}

	public PropertyValue(Object value) {
		this.value = value;
	}

	public PropertyValue(Object value, Map properties) {
		this.value = value;
		this.properties = properties;
	}

	/**
	 * Unwraps other if it is a PropertyValue, then puts null before non-null. When both are null,
	 * or this value is not Comparable, the result is 0. Otherwise the value's own compareTo
	 * decides, so 3 against 5 gives a negative number.
	 */
	public int compareTo(Object other) {
		Object value = getValue();

		if ((other instanceof PropertyValue)) {
			other = ((PropertyValue) other).getValue();
		}
		if ((value == null) && (other != null)) {
			return -1;
		}
		if ((value != null) && (other == null)) {
			return 1;
		}
		if ((value instanceof Comparable)) {
			return ((Comparable) value).compareTo(other);
		}

		return 0;
	}

	/**
	 * Gives the clone its own map with the same entries, so adding or removing properties later
	 * leaves the source alone. The entry values themselves are shared, and each key is cast to
	 * String.
	 */
	public PropertyValue createClone() {
		PropertyValue propValue = new PropertyValue(getValue());
		if (this.properties != null) {
			for (Object key : this.properties.keySet()) {
				propValue.setProperty((String) key, this.properties.get(key));
			}
		}
		return propValue;
	}

	public Map getProperties() {
		return this.properties;
	}

	public Object getProperty(String key) {
		return this.properties == null ? null : this.properties.get(key);
	}

	public Object getValue() {
		return this.value;
	}

	public void readExternal(ObjectInput input)
			throws IOException, ClassNotFoundException {
		this.value = input.readObject();
		this.properties = ((Map) input.readObject());
	}

	public void setProperties(Map props)
	{
			this.properties = props;
	}

	public void setProperty(String key, Object value) {
		if (this.properties == null) {
			this.properties = new HashMap(11);
		}
		this.properties.put(key, value);
	}

	/**
	 * With overwrite false, an existing key is kept even when its value is null, because the test
	 * uses containsKey.
	 */
	public void setProperty(String key, Object value, boolean overwrite) {
		if (this.properties == null) {
			this.properties = new HashMap(11);
		}
		if (overwrite || !this.properties.containsKey(key)) {
			this.properties.put(key, value);
		}
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void writeExternal(ObjectOutput out)
			throws IOException {
		out.writeObject(this.value);
		out.writeObject(this.properties);
	}
}
