package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

public abstract class RounderBase implements Rounder
{

  protected RounderBase() {
  }

  /**
   * Number of decimal places used by the one-argument round methods.
   */
  protected abstract int getDefaultPrecision();
  /**
   * Must return a BigDecimal ROUND_* constant accepted by setScale.
   */
  protected abstract int roundingMode();

  public int getPrecission() {
    return getDefaultPrecision();
  }
    /**
   * zaokruhli Double cislo na predvolenu presnost pomocou metody zaokruhlovania danej triedy
   *
   * @param aValue Double
   * @return Double
   */
  public Double round(Double aValue) {
    return round(aValue, getDefaultPrecision());
  }

    /**
   * zaokruhli Double cislo na danu presnost pomocou metody zaokruhlovania danej triedy
   *
   * @param aValue Double
   * @return Double, alebo null ak sa cislo neda previest
   */

  public Double round(Double aValue, int precision) {
    if (aValue == null) {
      return null;
    }
    try {
      // Uses the shortest decimal form of the double, so 2.675 stays 2.675 and half
      // up gives 2.68. NaN or infinity makes the conversion throw NumberFormatException, which
      // yields null.
      BigDecimal value = BigDecimal.valueOf(aValue.doubleValue()).setScale(precision, roundingMode());
      return new Double(value.doubleValue());
    }
    catch (NumberFormatException ex) {
      return null;
    }
  }

    /**
   * zaokruhli BigDecimal cislo na predvolenu presnost pomocou metody zaokruhlovania danej triedy
   *
   * @param aValue BigDecimal
   * @return BigDecimal
   */

  public BigDecimal round(BigDecimal aValue) {
    return round(aValue,getDefaultPrecision());
  }
  /**
   * zaokruhli BigDecimal cislo na precision desatinne miesta pomocou metody zaokruhlovania danej triedy
   *
   * @param value BigDecimal
   * @return BigDecimal
     */
  public BigDecimal round(BigDecimal value, int precision) {
    if (value == null) {
      return null;
    }
    // Rounds only when the scale shrinks; a larger precision pads with zeros, 1.5 to 3 places
    // gives 1.500.
    return value.setScale(precision, roundingMode());
  }
}
