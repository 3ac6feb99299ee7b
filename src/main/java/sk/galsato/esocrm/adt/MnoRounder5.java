/*
 * Rounds half up to five decimal places, so 0.000005 becomes 0.00001.
 */
package sk.galsato.esocrm.adt;

public class MnoRounder5 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 5;
  }
}
