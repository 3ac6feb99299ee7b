/*
 * Rounds half up to two decimal places, so 21.005 becomes 21.01.
 */
package sk.galsato.esocrm.adt;

public class VatRounderCZ extends HalfUpRounder
{
  protected int getDefaultPrecision() {
    return 2;
  }
}
