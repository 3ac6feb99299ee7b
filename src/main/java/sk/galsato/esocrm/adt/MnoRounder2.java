/*
 * Rounds half up to two decimal places, so 1.005 becomes 1.01.
 */
package sk.galsato.esocrm.adt;

public class MnoRounder2 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 2;
  }
}
