/*
 * Declares no fields of its own; it only names its item element "Vydaj" and takes the rest from
 * BaseDO.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class VydajDO extends BaseDO
{

  private static final long serialVersionUID = -4065566416042386296L;

  @Override
  public String getItemElement()
  {
    return "Vydaj";
  }
}
