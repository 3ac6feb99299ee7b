package sk.galsato.esocrm.subfile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * Style flags are kept as bits in state, and other attributes are kept in a lazily created map.
 * Values 16 and 32 are not used by any flag here.
 */
public class Attributes implements Externalizable, Cloneable {
  private static final int FLAG_BOLD = 1;
  private static final int FLAG_ITALICS = 2;
  private static final int FLAG_UNDERLINED = 4;
  private static final int FLAG_HIGHLIGHT = 8;
  private static final int FLAG_OUT_OF_ORDER = 64;
  /**
   * SerialVersionUID.
   */
  private static final long serialVersionUID = -9149688729348332415L;
  private int state;

  private Map map;

  public Attributes() {
  }

  public Attributes(Map map) {
    this.map = map;
  }

  @Override
  public Object clone() {
    try {
      // The copy is shallow: the clone shares the same map with the original, so a put on either
      // one is seen by both.
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public boolean contains(String key) {
    if (map == null) {
      return false;
    }
    return map.containsKey(key);
  }

  public Object get(String property) {
    if (map == null) {
      return null;
    }
    return map.get(property);
  }

  /**
   * @param clone if <code>true</code> returned map will be a clone of internal
   * map (updates to this should not affect this instance)
   * @return all properties. Each entry in map has key of type {@link String}.
   */
  public Map getAll(boolean clone) {
    // When the map has not been created yet, a clone is an empty map and otherwise null is
    // returned.
    if (clone) {
      if (map == null) {
        return new HashMap();
      }
      Map clMap = new HashMap(map.size());
      clMap.putAll(map);
      return clMap;
    }
    return map;
  }

  /**
   * Returns internal map which contain all attributes. Please note
   * that this
   * map is intended only for fast reading.
   */
  public Map getMap() {
    return map;
  }

  public void initAttributes() {
    if (map == null) {
      map = new HashMap(7);
    }
  }

  /**
   * Gets boolean value.
   * @return <code>true</code> if flag is set;
   * <code>false</code> if flag is not set.
   */
  public boolean isBold() {
    return getFlag(FLAG_BOLD);
  }

  /**
   * Gets boolean value.
   * @return <code>true</code> if flag is set;
   * <code>false</code> if flag is not set.
   */
  public boolean isItalics() {
    return getFlag(FLAG_ITALICS);
  }

  /**
   * Gets boolean value.
   * @return <code>true</code> if flag is set;
   * <code>false</code> if flag is not set.
   */
  public boolean isOutOfOrder() {
    return getFlag(FLAG_OUT_OF_ORDER);
  }

  /**
   * Gets boolean value.
   * @return <code>true</code> if flag is set;
   * <code>false</code> if flag is not set.
   */
  public boolean isUnderlined() {
    return getFlag(FLAG_UNDERLINED);
  }

  /**
   * Gets boolean value.
   * @return <code>true</code> if flag is set;
   * <code>false</code> if flag is not set.
   */
  public boolean isHighlight() {
    return getFlag(FLAG_HIGHLIGHT);
  }


  boolean getFlag(int flag) {
    return (flag & state) != 0;
  }

  public void putProperties(Map attributes) {
    if (attributes != null) {
      if (map != null) {
        map.putAll(attributes);
      }
      else {
        // Takes over the caller's map instead of copying it, so this object and the caller share
        // it from then on. setAll copies into a new map instead.
        this.map = attributes;
      }
    }
  }

  public void readExternal(ObjectInput in) throws IOException,
      ClassNotFoundException {
    // Reads in the same order writeExternal writes: state first, then the map. Changing one side
    // breaks the stream.
    this.state = in.readInt();
    this.map = (Map) in.readObject();
  }

  /**
   * Removes attributes associated with specified key.
   * @param key key to be removed.
   * @return removed value. If value was not found,
   * null is returned. Please note, that if attributes object did not contain
   * values before removal, null is returned. So null is not
   * a clear indication that key was not found in object attributes.
   */
  public Object remove(String key) {
    if (map == null) {
      return null;
    }
    return map.remove(key);
  }

  /**
   * Sets the supplied property with the specified value.
   * @param key key
   * @param value value
   */
  public void set(String key, Object value) {
    if (map == null) {
      initAttributes();
    }
    map.put(key, value);
  }

  /**
   * Adds/replaces attributes on this object.
   * @param attributes attributes to be set/replaced
   */
  public void setAll(Map attributes) {
    if (attributes == null) {
      return;
    }

    if (map == null) {
      this.map = new HashMap(attributes.size());
    }
    map.putAll(attributes);
  }

  public void setBold(boolean value) {
    setFlag(FLAG_BOLD, value);
  }

  void setFlag(int flag, boolean set) {
    if (set) {
      state = state | flag;
    }
    else {
      // Clears only the given bit and leaves the other flags as they were.
      state = state & (~flag);
    }
  }

  public void setItalics(boolean value) {
    setFlag(FLAG_ITALICS, value);
  }

  public void setOutOfOrder(boolean value) {
    setFlag(FLAG_OUT_OF_ORDER, value);
  }

  public void setUnderlined(boolean value) {
    setFlag(FLAG_UNDERLINED, value);
  }

  public void setHighlight(boolean value) {
    setFlag(FLAG_HIGHLIGHT, value);
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(state);
    out.writeObject(map);
  }
}
