/*
 * Contract for a component's control data: a named value with changed, enabled, visible and
 * required flags and an attached IPInfo. DefaultEsoData keeps these flags as bits in one int.
 */
package sk.galsato.esocrm.detail.comps;

import java.io.Serializable;

import sk.galsato.esocrm.detail.IPInfo;

/**
 * Pojem EsoData implementuje riadiace údaje pre prídavné komponenty
 * 
 */
public interface EsoData extends Serializable {

  public abstract String getName();

  public abstract void setName(String name);

  public abstract Object getObjValue();

  public abstract void setObjValue(Object obj);

  public abstract boolean isChanged();

  public abstract void setChanged(boolean b);

  /**
   * DefaultEsoData treats a null value, or one equal to its EMPTY field, as empty.
   */
  public abstract boolean isEmpty();

  public abstract boolean isEnabled();

  public abstract void setEnabled(boolean b);

  public abstract boolean isEqual(EsoData ed);

  /** príznak vyplnene-neprázdne */

  public boolean isRequired();

  public void setRequired(boolean b);

  public boolean isVisibled();

  public void setVisibled(boolean b);

  public IPInfo getIP();

  public void setIP(IPInfo ip);

}
