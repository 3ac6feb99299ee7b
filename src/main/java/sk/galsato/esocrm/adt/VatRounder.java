/*
 * Rounds half up to one decimal place, so 20.05 becomes 20.1.
 */
package sk.galsato.esocrm.adt;

public class VatRounder extends HalfUpRounder
{
  protected int getDefaultPrecision() {
    return 1;
  }
}
