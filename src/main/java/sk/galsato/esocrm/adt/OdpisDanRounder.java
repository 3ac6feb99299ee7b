/*
 * Rounds to whole numbers away from zero, so 10.01 becomes 11 and -10.01 becomes -11.
 */
package sk.galsato.esocrm.adt;

public class OdpisDanRounder extends UpRounder
{
  protected int getDefaultPrecision() {
    return 0;
  }
}
