/*
 * Rounds half up to three decimal places, so 0.1235 becomes 0.124.
 */
package sk.galsato.esocrm.adt;

public class MnoRounder3 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 3;
  }
}
