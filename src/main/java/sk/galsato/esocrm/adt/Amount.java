package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

/**
 * Abstraktny datovy typ reprezentujuci fakturovanu ciastku v danej mene (Amount)
 * 
 */
public final class Amount extends BigDecimal
{
  /**
   * Takes the exact binary value of the double, so 0.1 gets many digits.
   */
  public Amount(double val) {
    super(val);
  }
  public Amount(String val) {
    super(val);
  }
  /**
   * Copies unscaled value and scale, so 1.50 stays 1.50 with scale 2.
   */
  public Amount(BigDecimal val) {
    super(val.unscaledValue(), val.scale());
  }
}
