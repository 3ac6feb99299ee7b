/*
 * Rounds half up to four decimal places, so 2.00005 becomes 2.0001.
 */
package sk.galsato.esocrm.adt;

public class MnoRounder4 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 4;
  }
}
