/*
 * Holds one product record tied to a customer (idkpo) and an organisation, with quantities,
 * prices, a validity period from plod to pldo and priority fields. Its item element is "ZLA".
 */
package sk.galsato.esocrm.sync.dataobjects;

import java.math.BigDecimal;
import java.util.Calendar;

public class ZlaDO extends BaseDO
{

  private static final long serialVersionUID = 6963446487784823306L;

  public Long idkprod;

  public Long idkpo;

  public Long idorg;

  public String kprod;

  public String idokr;

  public String kod;

  public String naz;

  public String kzla;

  public String drzla;

  public String kme;

  public String kmj;

  /**
   * Quantity and price fields are BigDecimal and null when not set; do arithmetic on them only
   * after a null check.
   */
  public BigDecimal mnod;

  public BigDecimal mndo;

  public BigDecimal mnpred;

  public BigDecimal mn;

  public BigDecimal zla;

  public String typzla;

  public BigDecimal cenmj;

  public BigDecimal cennova;

  public Calendar plod;

  public Calendar pldo;

  public Long idkprodzla;

  public String pinezlamoz;

  public String popis;

  public String pTyp;

  public Long prior;

  public Long idLokpreak;

  public Long idLokZla;
  
  public String pkum;


  @Override
  public String toString()
  {
    // Leaves out idorg, mndo, mnpred, idkprodzla, idLokpreak, idLokZla and pkum; labels such as
    // mnOd and plOd use camel case unlike the field names.
    return "ZlaDO [idkprod=" + this.idkprod + ", idkpo=" + this.idkpo + ", kprod=" + this.kprod + ", idokr=" + this.idokr + ", idokr=" + this.idokr + ", kod=" + this.kod + ", naz=" + this.naz + ", kzla=" + this.kzla + ", drzla="
        + this.drzla + ", kme=" + this.kme + ", mnOd=" + this.mnod + ", typZla=" + this.typzla + ", zla=" + this.zla + ", cenNova=" + this.cennova + ", mn=" + this.mn + ", kmj=" + this.kmj + ", cenmj=" + this.cenmj
        + ", plOd=" + this.plod + ", plDo=" + this.pldo + ", pinezlamoz=" + this.pinezlamoz + ", popis=" + this.popis + ", pTyp=" + this.pTyp + ", prior=" + this.prior + "]";
  }

  @Override
  public String getItemElement()
  {
    // Upper case, unlike the mixed-case names the other data objects return.
    return "ZLA";
  }
}
