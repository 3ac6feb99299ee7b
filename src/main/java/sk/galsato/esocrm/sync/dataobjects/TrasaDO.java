/*
 * Holds one route record as public string fields, with no logic beyond naming its item element
 * "Trasa" and building a debug string.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class TrasaDO extends BaseDO
{

  private static final long serialVersionUID = 2124146097859277932L;

  public String ici;

  public String kod;

  public String nazov;

  public String por;

  public String den;

  public String period;

  public String kraj;

  public String mesto;

  public String adr;

  public String inter;

  public String vo;

  public String prev;

  public String cas;

  public String pok;

  public String typ;

  @Override
  public String toString()
  {
    // Prints every field except kod, in an order that differs from the declarations, so compare
    // logs by label rather than position.
    return "TrasaDO [nazov=" + this.nazov + ", por=" + this.por + ", den=" + this.den + ", period=" + this.period + ", ici=" + this.ici + ", kraj=" + this.kraj + ", mesto=" + this.mesto
        + ", prev=" + this.prev + ", vo=" + this.vo + ", cas=" + this.cas + ", typ=" + this.typ + ", inter=" + this.inter + ", adr=" + this.adr + ", pok=" + this.pok + "]";
  }

  @Override
  public String getItemElement()
  {
    // Fixed element name for this type; each data object in this package returns its own constant
    // here.
    return "Trasa";
  }
}
