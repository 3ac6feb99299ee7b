/*
 * Holds one detail field name, stored per field by DetailInfo and per component by EsoData.
 */
package sk.galsato.esocrm.detail;

import java.io.Serializable;

public class IPInfo implements Serializable {

  private String detailField;

  public String getDetailField() {
    return detailField;
  }

  public void setDetailField(String detailField) {
    this.detailField = detailField;
  }

}
