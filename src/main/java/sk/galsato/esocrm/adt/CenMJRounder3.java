/*
 * Rounds half up to three decimal places, so 1.2345 becomes 1.235.
 */
package sk.galsato.esocrm.adt;

public class CenMJRounder3 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 3;
  }
}
