/*
 * Generic record identified by idp and idTzav with a sync status, named "Universal" as its item
 * element.
 */
package sk.galsato.esocrm.sync.dataobjects;

public class UniversalDO extends BaseDO {

  private static final long serialVersionUID = 5782692098439340487L;

  public Long idp;
  public String idTzav;
  public String syncSts;

  @Override
  public String toString()
  {
    // recordId is inherited from BaseDO, so it is printed alongside this class's own three fields.
    return "UniversalDO [Idtzav=" + this.idTzav + ", syncSts=" + this.syncSts + ", recordId=" + this.recordId + ", idp = " +this.idp + "]";
  }

  @Override
  public String getItemElement()
  {
    return "Universal";
  }
}
