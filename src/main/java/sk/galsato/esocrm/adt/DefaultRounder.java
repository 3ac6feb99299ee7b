/*
 * Rounds with a precision and a BigDecimal rounding mode that are fixed at construction, and
 * RounderBase's round methods use both. valueOf builds a rounder from text such as "3:ROUND_DOWN",
 * which gives three decimals rounded toward zero.
 */
package sk.galsato.esocrm.adt;

import java.math.BigDecimal;
import java.util.StringTokenizer;

/**
 *
 *
 * Zaokruhlovacia trieda, ku ktorej sa da nastavit presnost a metoda zaokruhlovania
 * + nacitanie zo stringu cez valueOf (format "presnost:metoda")
 *
 *
 */
public class DefaultRounder extends RounderBase {
  /**
   * These are the only names accepted after the colon in valueOf, and the match is exact and
   * case-sensitive.
   */
  private static final String ROUND_HALF_UP = "ROUND_HALF_UP";
  private static final String ROUND_HALF_DOWN = "ROUND_HALF_DOWN";
  private static final String ROUND_UP = "ROUND_UP";
  private static final String ROUND_DOWN = "ROUND_DOWN";
  private int _precision;
  private int _roundingMode;

  public DefaultRounder(int precision, int roundingMode) {
    _precision = precision;
    _roundingMode = roundingMode;
  }

  protected int getDefaultPrecision() {
    return _precision;
  }

  protected int roundingMode() {
    return _roundingMode;
  }

  /**
   * Only the first two tokens are read, so "2:ROUND_UP:x" ignores the tail. A missing mode throws
   * NoSuchElementException, and a non-numeric precision throws NumberFormatException.
   */
  public static DefaultRounder valueOf(String predefiniceValue) {
    StringTokenizer sztk = new StringTokenizer(predefiniceValue, ":");
    int defaultPresition = Integer.parseInt(sztk.nextToken());
    int roundingMode = getRoundingMode(sztk.nextToken());
    return new DefaultRounder(defaultPresition, roundingMode);
  }

  private static int getRoundingMode(String string) {
    if (ROUND_HALF_UP.equals(string)) {
      return BigDecimal.ROUND_HALF_UP;
    } else  if (ROUND_HALF_DOWN.equals(string)) {
      return BigDecimal.ROUND_HALF_DOWN;
    } else  if (ROUND_UP.equals(string)) {
      return BigDecimal.ROUND_UP;
    } else  if (ROUND_DOWN.equals(string)) {
      return BigDecimal.ROUND_DOWN;
    } else {
      // Any other name ends here, including lowercase spellings.
      throw new IllegalArgumentException("Invalid roundingMode: " + string);
    }
  }

  /**
   * Prints the mode as its BigDecimal int constant, so two decimals half up shows as [2,4].
   */
  public String toString() {
    return getClass().getName() + "["+_precision+","+_roundingMode+"]";
  }
}
