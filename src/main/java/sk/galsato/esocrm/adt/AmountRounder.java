/*
 * Rounds half up to two decimal places, taking both the precision and the mode unchanged from
 * HalfUpRounder.
 */
package sk.galsato.esocrm.adt;

public class AmountRounder extends HalfUpRounder {

}
