/*
 * Rounds half up to six decimal places, so 1.2345675 becomes 1.234568.
 */
package sk.galsato.esocrm.adt;

public class CenMJRounder6 extends HalfUpRounder {
  protected int getDefaultPrecision() {
    return 6;
  }
}
