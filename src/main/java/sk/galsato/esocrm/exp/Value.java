/*
 * Wraps a constant operand with an optional class name and turns it into text for display and XML.
 * toString writes arrays as comma-joined elements and writes dates and times through
 * ParserUtil.formatValue. toXml stores that text with the class name, which Parser.parse feeds
 * back to ParserUtil.parseValue. A String array of a and b is written with class
 * [Ljava.lang.String; and value 'a,b', and it reads back as an Object array of a and b.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sk.galsato.esocrm.util.xml.XmlElement;

/**
 * This class represents a value as a constant operand of an expression.
 */
public final class Value implements Expression, Serializable {

  private static final String NULL_VALUE_TO_STRING = "null";
  private static final long serialVersionUID = -7197721696325832728L;

  private Object _value;
  private String _className;
  
  /* *Constructors */
  
  public Value() {
    super();
  }
  
  public Value(Object value) {
    super();
    _value = value;
  }

  public Value(Object value, String className) {
    this(value);
    _className = className;
  }
  
  /* *Public methods */
  
  public boolean equals(Object obj) {
    // Only the wrapped values are compared and the class name is ignored, so new Value(1) and new
    // Value(1, "java.lang.Long") are equal.
    boolean result = false;
    if ((obj != null) && (obj instanceof Value)) {
      Object value = ((Value) obj).getValue();
      if (_value == null)  {
        result = (value == null);
      } else {
        result = _value.equals(value);
      }
    }
    return result;
  }

  public int hashCode() {
	return (_value != null)?_value.hashCode():17;
  }

  public String getClassName() {
    if (_className != null) {
      return _className;
    }
    // Without an explicit class name, the runtime class of the value is reported, or
    // java.lang.Object for null.
    return (_value != null)?_value.getClass().getName():"java.lang.Object";
  }
  
  public String getName() {
    return (_value != null)?_value.toString():NULL_VALUE_TO_STRING;
  }

  public Object getValue() {
    return _value;
  }

  public void setName(String name) {
    throw new RuntimeException();
  }

  public void setValue(Object value) {
    _value = value;
  }

  public String toString() {
    if (_value == null) {
      return NULL_VALUE_TO_STRING;
    }
    if (_value instanceof Object[]) {
      StringBuffer sb = new StringBuffer();
      Object[] arr = (Object[]) _value;
      for (int i = 0; i < arr.length; i++) {
        // Each element is rendered by its own Value, so dates inside an array are formatted and
        // null elements print as null.
        sb.append(new Value(arr[i]).toString());
        if (i != (arr.length - 1)) {
          sb.append(',');
        }
      }
      return sb.toString();
    }
    // A Date with a Time or Timestamp class name is formatted by that type; without a class name
    // its runtime Time or Timestamp type is used, otherwise the date pattern. Time and Timestamp
    // extend Date, so the later branches are never reached.
    if (_value instanceof Date) {
      if (("java.sql.Time".equals(_className) || "java.sql.Timestamp".equals(_className))) {
        return ParserUtil.formatValue(_value, _className);
      } else if ((_className == null) && ((_value instanceof Time) || (_value instanceof Timestamp))) {
        return ParserUtil.formatValue(_value, getClassName());
      } else {
        return ParserUtil.formatValue(_value, "java.util.Date");
      }
    } else if (_value instanceof Time) {
      return ParserUtil.formatValue(_value, "java.sql.Time");
    } else if (_value instanceof Timestamp) {
      return ParserUtil.formatValue(_value, "java.sql.Timestamp");
    }
    return _value.toString();
  }
  
  //---------------INTERFACE Expression------------------------------------
  
  public int getType() {
    return 1;
  }

  //---------------OVERRIDE Convertible--------------------------------
  
  @Override
  public XmlElement toXml() {
    // Fills in the class name from the runtime type and keeps it on this Value afterwards. A null
    // value writes no class, and its text 'null' reads back as that String.
    if (_className == null) {
      if (_value != null) {
        _className = _value.getClass().getName();
      }
    }
    Map<String,String> properties = new HashMap<>(3);
    String tmp;
    if ((tmp = _className) != null) {
      properties.put("class", tmp);
    }
    properties.put("value", toString());
    return new XmlElement("value", properties);
  }

}
