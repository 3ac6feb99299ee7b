/*
 * Rounds half up to two decimal places, so 2.345 becomes 2.35.
 */
package sk.galsato.esocrm.adt;

public class CenMJRounder2 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 2;
  }
}
