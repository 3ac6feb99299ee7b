/*
 * Cuts to two decimal places toward zero, so 2.349 becomes 2.34 and -2.349 becomes -2.34.
 */
package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

public class DownRounder extends RounderBase {
  protected int getDefaultPrecision() {
    return 2;
  }

  protected int roundingMode() {
    return BigDecimal.ROUND_DOWN;
  }
}
