/*
 * Rounds to two decimal places away from zero, so 2.341 becomes 2.35 and -2.341 becomes -2.35.
 */
package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

public class UpRounder extends RounderBase
{
  protected int getDefaultPrecision() {
    return 2;
  }
  protected int roundingMode() {
    return BigDecimal.ROUND_UP;
  }
}
