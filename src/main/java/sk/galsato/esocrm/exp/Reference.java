/*
 * Names an operand by id, with an optional class name and location id. Equality and hash code use
 * the id alone, so references with the same id but other class names or location ids are equal.
 */
package sk.galsato.esocrm.exp;

import java.io.Serializable;
import java.util.Collections;
import java.util.Objects;

import sk.galsato.esocrm.util.xml.XmlElement;

/**
 * This class represents a reference as an expression operand.
 */
public final class Reference implements Expression, Serializable {

  private static final long serialVersionUID = 5284618740751827976L;

  private String _id;
  private String _className;
  private String _locId;
  
  /* *Constructors */
  
  public Reference() {
    super();
  }
  
  public Reference(String id) {
    this(id, null);
  }

  public Reference(String id, String className) {
    this(id, null, className);
  }

  public Reference(String id, String locId, String className) {
    this();
    // A null id throws NullPointerException here. Only the no-argument constructor leaves the id
    // null, a case that equals, hashCode and toString handle.
    Objects.requireNonNull(id);
    _id = id;
    _className = className;
    _locId = locId;
  }
  
  /* *Public methods */
  
  public boolean equals(Object obj) {
    boolean result = false;
    
    if ((obj != null) && (obj instanceof Reference)) {
      String id = ((Reference) obj).getId();
      if (_id == null) {
        result = (id == null);
      } else {
        result = _id.equals(id);
      }
    }
    return result;
  }

  public int hashCode() {
  	return (_id != null)?_id.hashCode():17;
  }
  
  public String getId() {
    return _id;
  }
  
  public String getName() {
    return _id;
  }
  
  /**
   * The name is the id and cannot be set, so this always throws.
   */
  public void setName(String s) {
    throw new RuntimeException();
  }
  
  public String getLocId() {
    return _locId;
  }
  
  public void setLocId(String locId) {
    _locId = locId;
  }
  
  public String toString() {
    if (_id == null) {
      return "NULL";
    } else {
      return new StringBuffer(_id.length() + 1).append('$').append(_id).toString();
    }
  }
  //---------------INTERFACE Expression------------------------------------
  
  public int getType() {
    return 2;
  }

  public String getClassName() {
    // Without a class name, the type is reported as java.lang.Object.
    return (_className != null)?_className:"java.lang.Object";
  }
  
  //---------------OVERRIDE Convertible--------------------------------
  
  @Override
  public XmlElement toXml() {
    // Only the id is written, so the class name and location id do not survive a round trip
    // through Parser.parse.
    return new XmlElement("reference",
      Collections.singletonMap("id", getId())
    );
  }
}
