/*
 * Gives a BigDecimal its own type without adding behaviour, and each constructor passes straight
 * to BigDecimal.
 */
package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

/**
 * Abstraktny datovy typ reprezentujuci percento
 * 
 */
public final class Percent extends BigDecimal
{

  /**
   * Keeps the exact binary value of the double, so 0.1 carries many trailing digits, which the
   * String form avoids.
   */
  public Percent(double val) {
    super(val);
  }

  public Percent(String val) {
    super(val);
  }
    
  public Percent(BigDecimal val) {
    super(val.unscaledValue(), val.scale());
  }
}
