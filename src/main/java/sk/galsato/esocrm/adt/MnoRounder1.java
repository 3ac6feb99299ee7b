/*
 * Rounds half up to one decimal place, so 0.15 becomes 0.2.
 */
package sk.galsato.esocrm.adt;

public class MnoRounder1 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 1;
  }
}
