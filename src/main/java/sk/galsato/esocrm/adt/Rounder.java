package sk.galsato.esocrm.adt;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Implementations must be Serializable; round methods return null for null input in RounderBase.
 */
public interface  Rounder  extends Serializable {
  /**
   * Matches the precision that HalfUpRounder, UpRounder and DownRounder return.
   */
  static final int DEFAULT_PRECISION = 2;
  public BigDecimal round(BigDecimal value);
  public BigDecimal round(BigDecimal value, int precision);

  /**
   * zaokruhli Double cislo na predvolenu presnost
   *
   * @param value Double
   * @return Double
   */
  public Double round(Double value);
    /**
   * zaokruhli Double cislo na precision desatinne miesta
   *
   * @param aValue Double
   * @return Double
   */

  public Double round(Double aValue, int precision);

}
