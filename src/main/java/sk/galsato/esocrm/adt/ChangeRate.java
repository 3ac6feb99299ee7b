/*
 * Gives a BigDecimal its own type without adding behaviour. The BigDecimal constructor keeps the
 * unscaled value and the scale, so 1.50 stays 1.50.
 */
package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

public final class ChangeRate extends BigDecimal

{
  public ChangeRate(double val) {
    super(val);
  }
  public ChangeRate(String val) {
    super(val);
  }
  public ChangeRate(BigDecimal val) {
    super(val.unscaledValue(), val.scale());
  }
}
