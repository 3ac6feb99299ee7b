/*
 * Rounds half up to four decimal places, so 1.23456 becomes 1.2346.
 */
package sk.galsato.esocrm.adt;

public class CenMJRounder extends HalfUpRounder
{
  protected int getDefaultPrecision() {
    return 4;
  }
}
