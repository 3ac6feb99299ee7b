/*
 * Gives a BigDecimal its own type without adding behaviour, and each constructor passes straight
 * to BigDecimal.
 */
package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

/**
 * Abstraktny datovy typ reprezentujuci menu (Currency)
 * 
 */
public final class Currency extends BigDecimal
{
  
  public Currency(double val) {
    super(val);
  }

  public Currency(String val) {
    super(val);
  }
  
  /**
   * Copies the unscaled value and the scale, so 2.50 keeps scale 2.
   */
  public Currency(BigDecimal val) {
    super(val.unscaledValue(), val.scale());
  }
}
