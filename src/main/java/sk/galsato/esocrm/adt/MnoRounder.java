/*
 * Rounds half up to two decimal places, just like HalfUpRounder itself.
 */
package sk.galsato.esocrm.adt;

public class MnoRounder extends HalfUpRounder
{
  protected int getDefaultPrecision() {
    return 2;
  }
}
