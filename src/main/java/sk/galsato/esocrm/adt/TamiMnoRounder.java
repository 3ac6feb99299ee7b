/*
 * Rounds half up to three decimal places, so 1.0005 becomes 1.001.
 */
package sk.galsato.esocrm.adt;

public class TamiMnoRounder extends HalfUpRounder
{
  protected int getDefaultPrecision() {
    return 3;
  }
}
