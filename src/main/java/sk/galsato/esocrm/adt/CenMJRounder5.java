/*
 * Rounds half up to five decimal places, so 1.234565 becomes 1.23457.
 */
package sk.galsato.esocrm.adt;

public class CenMJRounder5 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 5;
  }
}
