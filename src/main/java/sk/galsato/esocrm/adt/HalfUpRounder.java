/*
 * Rounds to two decimal places with halves away from zero, so 2.345 gives 2.35 and -2.345 gives
 * -2.35.
 */
package sk.galsato.esocrm.adt;

import java.math.BigDecimal;

public class HalfUpRounder extends RounderBase
{
  protected int getDefaultPrecision() {
    return 2;
  }
  protected int roundingMode() {
    return BigDecimal.ROUND_HALF_UP;
  }
}
