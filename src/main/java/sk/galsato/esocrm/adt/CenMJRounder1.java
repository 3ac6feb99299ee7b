/*
 * Rounds half up to one decimal place, so 2.45 becomes 2.5.
 */
package sk.galsato.esocrm.adt;

public class CenMJRounder1 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 1;
  }
}
