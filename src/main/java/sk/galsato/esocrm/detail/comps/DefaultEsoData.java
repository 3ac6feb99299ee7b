/*
 * Basic EsoData that holds a name, a value, an IPInfo and a bit mask of state flags. New instances
 * start with state ENABLED | VISIBLED, which is 12, and are not marked changed. All flag setters
 * go through setFlag.
 */
package sk.galsato.esocrm.detail.comps;

import sk.galsato.esocrm.detail.IPInfo;

public class DefaultEsoData implements EsoData {

  /**
   * isEmpty treats a value equal to this field as empty, the same as null.
   */
  public static String EMPTY = "";

  String name;

  /**
   * Each flag below is a distinct bit, so one int holds all four.
   */
  int state = ENABLED | VISIBLED;

  Object obj;

  IPInfo ipInfo;

  public static final int CHANGED = 1;

  public static final int REQUIRED = 2;

  public static final int ENABLED = 4;

  public static final int VISIBLED = 8;

  public String getName() {
    return name;
  }

  public Object getObjValue() {
    return obj;
  }

  public boolean isChanged() {
    return (state & CHANGED) != 0;
  }

  public boolean isEmpty() {
    return (obj == null) || (EMPTY.equals(obj));
  }

  public boolean isEnabled() {
    return (state & ENABLED) != 0;
  }

  /**
   * No equals override exists here, so this is Object.equals and is true only for the same
   * instance.
   */
  public boolean isEqual(EsoData ed) {
    return super.equals(ed);
  }

  public boolean isVisibled() {
    return (state & VISIBLED) != 0;
  }

  public boolean isRequired() {
    return false;
  }

  public void setChanged(boolean b) {
    setFlag(CHANGED, b);
  }

  public void setEnabled(boolean b) {
    setFlag(ENABLED, b);
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setObjValue(Object obj) {
    this.obj = obj;
  }

  public void setVisibled(boolean b) {
    setFlag(VISIBLED, b);
  }

  public void setRequired(boolean b) {
    setFlag(REQUIRED, b);
  }

  /**
   * Sets or clears one bit. For example, clearing ENABLED (4) from state 12 builds neg as all bits
   * except 4, and 12 & neg gives 8, so VISIBLED stays set.
   */
  void setFlag(int flag, boolean p) {
    if (p)
      state = state | flag;
    else {
      int neg = (~0) ^ flag;
      state = state & neg;
    }
  }

  public IPInfo getIP() {
    return this.ipInfo;
  }

  public void setIP(IPInfo ip) {
    this.ipInfo = ip;
  }

  /**
   * Prints the word null when no value is set.
   */
  public String toString() {
    return obj == null ? "null" : obj.toString();
  }

}
