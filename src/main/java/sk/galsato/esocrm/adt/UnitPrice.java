package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

/**
 * Abstraktny datovy typ reprezentujuci jednotkovu cenu (Unit Price = suma/pocet jednotiek)
 * 
 */
public final class UnitPrice extends BigDecimal
{

  /**
   * Takes the exact binary value of the double, not its printed form.
   */
  public UnitPrice(double val) {
    super(val);
  }

  public UnitPrice(String val) {
    super(val);
  }

  /**
   * Copies unscaled value and scale, so the unit price keeps its decimal places.
   */
  public UnitPrice(BigDecimal val) {
    super(val.unscaledValue(), val.scale());
  }
}
