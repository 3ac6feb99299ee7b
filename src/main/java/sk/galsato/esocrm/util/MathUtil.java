package sk.galsato.esocrm.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Mathematical util operations e.g. for supporting BigDecimal mathematics
 */
public class MathUtil {
  private MathUtil() {
  }

  public static final int PLUS_OPERATION         = 0;
  public static final int MINUS_OPERATION        = 1;
  public static final int MULTIPLY_OPERATION     = 2;
  public static final int DIVIDE_OPERATION       = 3;

  // defaults
  public static final int DEFAULT_SCALE          = 7;     // default scale of divide and multiply operation of BigDecimal
  /**
   * Matches the value of BigDecimal.ROUND_HALF_UP. Some methods pass the constant directly, so
   * both must stay in step.
   */
  public static final int DEFAULT_ROUNDING       = 4;     // ROUND_HALF_UP
  public static final int DEFAULT_CURRENCY_SCALE = 4;     // default scale for currence in final operation
  public static final int DEFAULT_AMOUNT_SCALE   = 6;     // default scale for amount type in final operation
  public static final int SHORT_AMOUNT_SCALE     = 2;     // short scale for amount type
  public static final int SHORT_CURRENCY_SCALE   = 2;     // short scale for currency

  public static Number abs(Number value) {
    if (value == null) return null;
    if (value instanceof BigDecimal) return ((BigDecimal) value).abs();
    // Any non-BigDecimal input comes back as a Double, so Integer 5 yields 5.0.
    return new Double( Math.abs(value.doubleValue()) );
  }

  public static BigDecimal abs(BigDecimal val) {
    if (val == null) return val;
    else return val.abs();
  }

  /**
   * Test usual arguments validation: null
   *
   * @param arg1 Value of argument 1
   * @param arg2 Value of argument 2
   */
  private static void checkNulls(Object arg1, Object arg2) {
    if (arg1 == null) throw new IllegalArgumentException("Arg1 is null");
    else if (arg2 == null) throw new IllegalArgumentException("Arg2 is null");
  }

  public static BigDecimal compute(BigDecimal[] operands, int operation) {
    return compute(operands, operation, DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
  }

  /**
   * The same as compute, but considers NULLs as zeroes e.g.(null+1+null)=1
   *
   * @param operands of compute
   * @param operation of compute e.g. PLUS_OPERATION, MULTIPLY_OPERATION
   * @return computed balue
   */
  public static BigDecimal computeConsiderNulls(BigDecimal[] operands, int operation) {
    return computeConsiderNulls(operands, operation, DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
  }

  /**
   * Common method which perform an set operation in array operands and returns result of operation
   * e.g. 1+2+6
   *
   * @param operands BigDecimal[] of operands for operation
   * @param operation int operation e.g. PLUS_OPERATION, MULTIPLY_OPERATION
   * @return BigDecimal value of calculation
   */
  public static BigDecimal compute(BigDecimal[] operands, int operation, int scale, int rounding) {
    BigDecimal result = null;
    // The array is rescaled in place, so the caller's operands come back set to the given scale.
    // At least two non-null operands are required.
    if (operands == null || operands.length <= 1) throwIllegalArgumentExc("Invalid operands in compute");
    for (int i = 0; i < operands.length; i++) {
      if (operands[i] == null) {
        throwIllegalArgumentExc("Null operand in compute");
      }
      operands[i] = operands[i].setScale(scale, rounding);
    }

    if (operation == PLUS_OPERATION) {
      for (int i = 0; i < operands.length; i++) {
        // The first step uses operands 0 and 1, and the extra i++ skips index 1. Each operand
        // after that is folded into the result from left to right.
        if (i == 0) {
          result = operands[0].add(operands[1]);
          i++;
        }
        else result = result.add(operands[i]);
      }
      return result;
    }
    else if (operation == MINUS_OPERATION) {
      for (int i = 0; i < operands.length; i++) {
        if (i == 0) {
          result = operands[0].subtract(operands[1]);
          i++;
        }
        else result = result.subtract(operands[i]);
      }
      return result;
    }
    else if (operation == MULTIPLY_OPERATION) {
      // Products are not rescaled. Three operands at scale 7 give a result of scale 21.
      for (int i = 0; i < operands.length; i++) {
        if (i == 0) {
          result = operands[0].multiply(operands[1]);
          i++;
        }
        else result = result.multiply(operands[i]);
      }
      return result;
    }
    else if (operation == DIVIDE_OPERATION) {
      // Every division rounds to the given scale. A zero operand raises ArithmeticException.
      for (int i = 0; i < operands.length; i++) {
        if (i == 0) {
          result = operands[0].divide(operands[1], scale, rounding);
          i++;
        }
        else result = result.divide(operands[i], scale, rounding);
      }
      return result;
    }
    else throwIllegalArgumentExc("Invalid operation in compute");
    return null;
  }

  /**
   * Common method which perform an set operation in array operands and returns result of operation
   * e.g. 1+2+6
   * NULLs are considered as ZEROes e.g. 1+null+2=3
   *
   * @param operands BigDecimal[] of operands for operation which will be considered sa Zeroes
   * @param operation int operation e.g. PLUS_OPERATION, MULTIPLY_OPERATION
   * @return BigDecimal value of operation
   */
  public static BigDecimal computeConsiderNulls(BigDecimal[] operands, int operation, int scale, int rounding) {
    BigDecimal result = null;
    if (operands == null || operands.length <= 1) throwIllegalArgumentExc("Invalid operands in compute");
    // As in compute, non-null entries of the caller's array are rescaled in place.
    for (int i = 0; i < operands.length; i++) {
      if (operands[i] != null) operands[i] = operands[i].setScale(scale, rounding);
    }
    // If every operand is null, the result is null rather than zero.
    if (operation == PLUS_OPERATION) {
      for (int i = 0; i < operands.length; i++) {
        if (operands[i] != null) result = result == null ? (operands[i]) : result.add(operands[i]);
      }
      return result;
    }
    else if (operation == MINUS_OPERATION) {
      // The first non-null operand is the minuend. For {null, 5, 2} the result is 5-2=3, not
      // 0-5-2=-7.
      for (int i = 0; i < operands.length; i++) {
        if (operands[i] != null) {
          if (result == null) result = operands[i];
          else result = result.subtract(operands[i]);
        }
      }
      return result;
    }
    else if (operation == MULTIPLY_OPERATION) {
      for (int i = 0; i < operands.length; i++) {
        // Any null factor makes the whole product zero, whatever other operands follow it.
        if (operands[i] == null) return Util.ZERO_BIG_DECIMAL;
        result = result == null ? (operands[i]) : result.multiply(operands[i]);
      }
      return result;
    }
    else if (operation == DIVIDE_OPERATION) {
      for (int i = 0; i < operands.length; i++) {
        // A null anywhere returns zero, but a zero divisor still raises ArithmeticException.
        if (operands[i] == null) return Util.ZERO_BIG_DECIMAL;
        result = result == null ? (operands[i]) : result.divide(operands[i], scale, rounding);
      }
      return result;
    }
    throwIllegalArgumentExc("Invalid operation in compute");
    return null;
  }

  /**
   * Divide the dividend by the divisor as numbers
   */
  public static Number divide(Number dividend, Number divisor) {
    checkNulls(dividend, divisor);
    if (dividend instanceof BigDecimal && divisor instanceof BigDecimal) return divide((BigDecimal) dividend, (BigDecimal) divisor);
    else return new Double(dividend.doubleValue() / divisor.doubleValue());
  }

  /**
   * provedie delenie jedného bigdecimal druhým
   *
   * @param dividend delenec
   * @param divisor delitel
   * @return podiel
   */
  public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
    checkNulls(dividend, divisor);
    return divide(dividend, divisor, DEFAULT_SCALE, DEFAULT_ROUNDING);
  }

  public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor, int scale, int rounding) {
    checkNulls(dividend, divisor);
    return dividend.divide(divisor, scale, rounding);
  }

  /**
   * The same as divide, but considers NULLs as zeroes.ZERO is considered in case of division by a zero.
   *
   * @param dividend delenec
   * @param divisor delitel
   * @return podiel
   */
  public static BigDecimal divideConsiderNulls(BigDecimal dividend, BigDecimal divisor) {
    return divideConsiderNulls(dividend, divisor, DEFAULT_SCALE, DEFAULT_ROUNDING);
  }

  public static BigDecimal divideConsiderNulls(BigDecimal dividend, BigDecimal divisor, int scale, int rounding) {
    if (dividend == null || divisor == null) {
      return Util.ZERO_BIG_DECIMAL;
    }
    try {
      return divide(dividend, divisor, scale, rounding);
    }
    catch (Exception ex) {
      Util.log("Divide by zero...");
      return Util.ZERO_BIG_DECIMAL;
    }
  }

  /**
   * Divide val1 by val2 as a Numbers. The same as divideConsiderNulls but for numbers
   */
  public static Number divideConsiderNulls(Number val1, Number val2) {
    if (val1 == null || val2 == null) return Util.ZERO_BIG_DECIMAL;
    try {
      // For non-BigDecimal operands this is a double division, which does not throw on zero. It
      // yields Infinity or NaN instead of falling back to zero.
      return divide(val1, val2);
    }
    catch (Exception ex) {
      Util.log("Divide by zero...");
      return Util.ZERO_BIG_DECIMAL;
    }
  }

  public static boolean equal(BigDecimal val1, BigDecimal val2) {
    if (val1 == null) {
      // Two nulls count as equal, and one null never equals a value.
      return val2 != null ? false : true;
    }
    if (val2 == null) {
      return val1 != null ? false : true;
    }
    // compareTo ignores scale, so 2.0 equals 2.00 here, unlike BigDecimal.equals.
    if (val1.compareTo(val2) != 0) return false;
    return true;
  }

  /**
   * The same as equal, but considers NULLs as zeroes and returns proper equation of two arguments in case of NULL
   * Zero
   */
  public static boolean equalConsiderNulls(BigDecimal val1, BigDecimal val2) {
    if (val1 == null) {
      // A null is equal to zero at any scale, for example to 0.00.
      return val2 == null || val2.compareTo(Util.ZERO_BIG_DECIMAL) == 0;
    }
    if (val2 == null) {
      return val1 == null || val1.compareTo(Util.ZERO_BIG_DECIMAL) == 0;
    }
    if (val1.compareTo(val2) == 0) return true;
    return false;
  }

  /**
   * Returns BigDecimaL value of arguement object
   */
  public static BigDecimal getBigDecimal(Object obj) {
    if (obj == null) return Util.ZERO_BIG_DECIMAL;
    if (obj instanceof BigDecimal) {
      return (BigDecimal) obj;
    }
    // The value goes through toString so the decimal digits are taken as printed. A Double 0.1
    // becomes 0.1 rather than its binary expansion.
    if (obj instanceof Number) return new BigDecimal(((Number) obj).toString());
    if (obj instanceof String) {
      try {
        return new BigDecimal((String) obj);
      }
      catch (NumberFormatException ex) {
        // Text that cannot be parsed quietly yields zero, as do unsupported types and null.
        return Util.ZERO_BIG_DECIMAL;
      }
    }
    return Util.ZERO_BIG_DECIMAL;
  }

  public static boolean isGreater(BigDecimal val1, BigDecimal val2) {
    checkNulls(val1, val2);
    if (val1.compareTo(val2) > 0) return true;
    return false;
  }

  public static boolean isGreaterOrEqual(BigDecimal val1, BigDecimal val2) {
    checkNulls(val1, val2);
    return val1.compareTo(val2) >= 0 ? true : false;
  }

  public static boolean isGreaterOrEqualToZero(BigDecimal val) {
    return isGreaterOrEqual(val, Util.ZERO_BIG_DECIMAL);
  }

  /**
   * @param obj Object argument
   * @return true if NumberData is greater then zero
   */
  public static boolean isGreaterThanZero(Number obj) {
    if (obj instanceof BigDecimal) return isGreaterThanZero((BigDecimal) obj);
    return obj.doubleValue() > 0;
  }

  public static boolean isGreaterThanZero(BigDecimal val) {
    return isGreater(val, Util.ZERO_BIG_DECIMAL);
  }

  public static boolean isLess(BigDecimal val1, BigDecimal val2) {
    checkNulls(val1, val2);
    if (val1.compareTo(val2) < 0) return true;
    else return false;
  }

  public static boolean isLessOrEqual(BigDecimal val1, BigDecimal val2) {
    checkNulls(val1, val2);
    return val1.compareTo(val2) <= 0 ? true : false;
  }

  public static boolean isLessOrEqualToZero(BigDecimal val) {
    return isLessOrEqual(val, Util.ZERO_BIG_DECIMAL);
  }

  /**
   *
   * @param val java.math.BigDecimal
   * @return boolean
   */
  public static boolean isLessThanZero(BigDecimal val)  {

    return isLess(val, Util.ZERO_BIG_DECIMAL);

  }

  /**
   * Kontroluje či je arguement záporný
   *
   * @param number argument pre kontrolu
   * @return true ak je zaporny
   */
  public static boolean isNegative(Number number) {
    if (signum(number) < 0) return true;
    return false;
  }

  public static boolean isPositive(Number number) {
    // Zero is included, so isPositive(0) is true.
    if (signum(number) >= 0) return true;
    return false;
  }

  /**
   * @param obj Object argument
   * @return false if object is null or if signum is not zero, otherwise true
   */
  public static boolean isZero(Number obj) {
    // Unlike isZeroOrNull, a null is not zero here.
    if (obj == null) return false;
    if (signum(obj) == 0) return true;
    return false;
  }

  /**
   * true if num is zero or null
   *
   * @param obj Object argument
   * @return true if signum is 0, null is considered as 0
   */
  public static boolean isZeroOrNull(Number obj) {
    if ( (obj != null) && signum(obj) != 0) return false;
    return true;
  }

  /**
   * true if num is less then or equal to zero or null
   *
   * @param obj Object argument
   * @return true if signum is -1 or 0, null is considered as 0
   */
  public static boolean isLessZeroOrNull(Number obj) {
    if (obj == null || signum(obj) <= 0) return true;
    return false;
  }

  /**
   * true if num is greater then or equal to zero or null
   *
   * @param obj Object argument
   * @return true if signum is 1 or 0, null is considered as 0
   */
  public static boolean isGreaterZeroOrNull(Number obj) {
    if (obj == null || signum(obj) >= 0) return true;
    return false;
  }

  public static BigDecimal multiply(BigDecimal val1, BigDecimal val2) throws IllegalArgumentException {
    checkNulls(val1, val2);
    return multiply(val1, val2, DEFAULT_SCALE, java.math.BigDecimal.ROUND_HALF_UP);
  }

  /**
   * vynasobi dve desatinne hodnoty zo zadanym scale a rounding
   *
   * @param val1     prvy cinitel
   * @param val2     druhy cinitel
   * @param scale    scale pre vynasobenie
   * @param rounding int rounding
   * @return BigDecimal
   */
  public static BigDecimal multiply(BigDecimal val1, BigDecimal val2, int scale, int rounding) throws IllegalArgumentException {
    checkNulls(val1, val2);
    // Both factors are rounded to the scale before multiplying, so the product's scale is twice
    // that. For scale 7 and 1.23456789 the first factor becomes 1.2345679.
    return (val1.setScale(scale, rounding).multiply(val2.setScale(scale, rounding)));
  }

  /**
   * The same as multiplu, but considers NULLs as zeroes and returns ZERO in case of NULL
   */
  public static BigDecimal multiplyConsiderNulls(BigDecimal val1, BigDecimal val2) {
    if (val1 == null || val2 == null) return Util.ZERO_BIG_DECIMAL;
    return multiply(val1, val2, DEFAULT_SCALE, java.math.BigDecimal.ROUND_HALF_UP);
  }

  public static BigDecimal multiplyConsiderNulls(BigDecimal val1, BigDecimal val2, int scale, int rounding) {
    if (val1 == null || val2 == null) return Util.ZERO_BIG_DECIMAL;
    return multiply(val1, val2, scale, rounding);
  }

  /**
   * Multiplies two numbers
   */
  public static Number multiply(Number val1, Number val2) {
    checkNulls(val1, val2);
    if (val1 instanceof BigDecimal && val2 instanceof BigDecimal)
      return multiply((BigDecimal) val1, (BigDecimal) val2);
    else return new Double(val1.doubleValue() * val2.doubleValue());
  }

  /**
   * The same like in case of multiplyConsiderNulls, but for numbers
   */
  public static Number multiplyConsiderNulls(Number val1, Number val2) {
    if (val1 == null || val2 == null) return Util.ZERO_BIG_DECIMAL;
    return multiply(val1, val2);
  }

  /**
   * Returns the nth. power of given value. Supports for scale in BigDecimal (floor function)
   *
   * @param arg1       value
   * @param power int number of power
   * @return arg1^power value
   */
  public static BigDecimal pow(BigDecimal arg1, int power) {
    // A power of 1 returns arg1 unchanged. Higher powers go through multiply, which rescales to 7
    // on each step, so the result has scale 14.
    BigDecimal tempCalc = arg1;
    if (arg1 == null) throw new IllegalArgumentException("Argument is null");
    // Any value, including zero, raised to power 0 yields 1.0000000.
    if (power == 0) return new BigDecimal("1").setScale(DEFAULT_SCALE);
    if (power > 0) {
      for (int i = 0; i < (power - 1); i++) tempCalc = multiply(arg1, tempCalc);
    }
    else {
      tempCalc = new BigDecimal("1").setScale(DEFAULT_SCALE);
      // A negative power divides 1 by arg1 once per step at scale 7, so pow(2, -2) = 0.2500000. A
      // zero arg1 raises ArithmeticException.
      for (int i = 0; i > power; i--) tempCalc = divide(tempCalc, arg1);
    }
    return tempCalc;
  }

  public static BigDecimal reverseSign(BigDecimal val) {
    if (val == null) return val;
    else return val.negate();
  }

  /**
   * importantna metoda!
   * metoda nastavi znamienko druheho argumentu podla znamienka prveho
   * Napr. ak je prvy mensi ako nula a druhy nie, vrati druhy s opacnym znamienkom
   *
   * @param signSource BigDecimal podla ktoreho sa nastavi znamienko
   * @param value BigDecimal ktoremu bude nastavene znamienko
   * @return BigDecimal with signSource sign
   */
  public static BigDecimal setSameSign(BigDecimal signSource, BigDecimal value) {
    // Zero counts as non-negative, so a zero signSource makes the result non-negative. A null
    // argument raises IllegalArgumentException through isLess.
    if (isLessThanZero(signSource) != isLessThanZero(value)) return value.negate();
    return value;
  }

  /**
   * Return a signum  of arguement value
   */
  public static int signum(Number value) {
    if (value == null) throw new IllegalArgumentException("Value is null");
    // BigDecimal values use their exact signum. Any other Number is judged by its double value.
    if (value instanceof BigDecimal) return ( (BigDecimal) value).signum();
    double val = value.doubleValue();
    if (val == 0) return 0;
    return (val > 0) ? 1 : -1;
  }

  /**
   * subtract dve hodnay
   */
  public static Number subtract(Number val1, Number val2) {
    checkNulls(val1, val2);
    if (val1 instanceof BigDecimal && val2 instanceof BigDecimal)
      return subtract((BigDecimal) val1, (BigDecimal) val2);
    else return new Double(val1.doubleValue() - val2.doubleValue());
  }

  public static BigDecimal subtract(BigDecimal val1, BigDecimal val2) {
    checkNulls(val1, val2);
    return subtract(val1, val2, DEFAULT_SCALE, DEFAULT_ROUNDING);
  }

  /**
   * Odcita hodnotu argumentu pred sumou! 98 - 045 = 53
   */
  public static BigDecimal subtract(BigDecimal val1, BigDecimal val2, int scale, int rounding) {
    if (val1 == null || val2 == null) throw new IllegalArgumentException("MathUtil.sumBigDecimal():Null values in arguments");
    // Both operands are rounded to the scale first, so the difference has exactly that scale.
    return (val1.setScale(scale, rounding).subtract(val2.setScale(scale, rounding)));
  }

  /**
   * Odcita hodnotu argumentu pred sumou! 98 - 045 = 53, NULLs are considered as zeroes e.g. 1-null=1
   */
  public static Number subtractConsiderNulls(Number val1, Number val2) {
    if (val1 == null) val1 = Util.ZERO_BIG_DECIMAL;
    if (val2 == null) val2 = Util.ZERO_BIG_DECIMAL;
    return subtract(val1, val2);
  }

  public static BigDecimal subtractConsiderNulls(BigDecimal val1, BigDecimal val2) {
    if (val1 == null) val1 = Util.ZERO_BIG_DECIMAL;
    if (val2 == null) val2 = Util.ZERO_BIG_DECIMAL;
    return subtract(val1, val2, DEFAULT_SCALE, DEFAULT_ROUNDING);
  }

  public static Number sum(Number val1, Number val2) {
    checkNulls(val1, val2);
    // Mixed Number types are delegated to ComputeSum with scale 6, unlike the BigDecimal overload,
    // which uses DEFAULT_SCALE.
    ComputeSum cs = new ComputeSum(6);
    cs.add(val1);
    cs.add(val2);
    return cs.getSum();
  }

  public static Number sumConsiderNulls(Number val1, Number val2) {
    return sum(val1 == null ? Util.ZERO_BIG_DECIMAL : val1, val2 == null ? Util.ZERO_BIG_DECIMAL : val2);
  }

  public static BigDecimal sum(BigDecimal val1, BigDecimal val2) {
    checkNulls(val1, val2);
    return sum(val1, val2, DEFAULT_SCALE, DEFAULT_ROUNDING);
  }

  /**
   * Scita dva num
   */
  public static BigDecimal sum(BigDecimal val1, BigDecimal val2, int scale, int rounding) {
    checkNulls(val1, val2);
    // Both addends are rounded to the scale first, so the sum has exactly that scale.
    return (val1.setScale(scale, rounding).add(val2.setScale(scale, rounding)));
  }

  /**
   * Scita dve num, pricom s NULLami sa zaobchadza ako s 0
   */
  public static BigDecimal sumConsiderNulls(BigDecimal val1, BigDecimal val2) {
    // A lone non-null value is returned without rescaling. Only when both are present is the sum
    // brought to scale 7.
    if (val1 == null) return val2 != null ? val2 :Util.ZERO_BIG_DECIMAL;
    if (val2 == null) return val1;
    return sum(val1, val2, DEFAULT_SCALE, DEFAULT_ROUNDING);
  }

  /**
   * Scita vsehky num z pola, pricom s NULLami sa zaobchadza ako s 0
   */
  public static BigDecimal sumConsiderNulls(BigDecimal[] values) {
    if (values == null) return Util.ZERO_BIG_DECIMAL;
    BigDecimal sum = null;
    // A null array or an all-null array returns zero. An empty array returns null, since sum is
    // never set.
    for (int i = 0; i < values.length; i++)
      sum = sumConsiderNulls(sum, values[i]);
    return sum;
  }

  private static void throwIllegalArgumentExc(String msg) {
    IllegalArgumentException e = new IllegalArgumentException(msg);
    // The exception is logged before it is thrown, so callers that catch it still leave a log
    // entry.
    Util.logException(null, msg, e);
    throw e;
  }

  public static int sum(int[] values, int defaultVal) {
    // A null array gives defaultVal, but an empty array gives 0. The int sum wraps silently on
    // overflow.
    if (values == null) return defaultVal;
    int res = 0;
    for (int i = 0; i < values.length; i++) {
      res += values[i];
    }
    return res;
  }

  public static int sum(int[] values) {
    return sum(values, 0);
  }

  public static BigDecimal min(BigDecimal val1, BigDecimal val2) {
    // Null arguments raise NullPointerException. On a tie val2 is returned, which can differ from
    // val1 in scale.
    return val1.compareTo(val2) < 0 ? val1 : val2;
  }

  public static BigDecimal max(BigDecimal val1, BigDecimal val2) {
    // On a tie val2 is returned.
    return val1.compareTo(val2) > 0 ? val1 : val2;
  }

  public static BigDecimal valueOrZeroIfNull(BigDecimal val) {
    return val != null ? val : Util.ZERO_BIG_DECIMAL;
  }

  /**
   * @param baseValue - e.g. 1000
   * @param percent   - e.g. 39
   * @return e.g. 390
   */
  public static BigDecimal percent(BigDecimal baseValue, BigDecimal percent) {
    checkNulls(baseValue, percent);
    // The percent is divided at scale 7 before both factors are rescaled to 7. For 1000 and 39
    // this gives 390 with scale 14 (390.00000000000000).
    return multiply(baseValue, divide(percent, Util.HUNDRED_BIG_DECIMAL));
  }

  public static BigDecimal percentConsiderNulls(BigDecimal baseValue, BigDecimal percent) {
    // A null base, or a null or zero percent, short-circuits to zero without computing.
    if (baseValue != null && !isZeroOrNull(percent)) {
      return percent(baseValue, percent);
    }
    else {
      return Util.ZERO_BIG_DECIMAL;
    }
  }

  public static boolean hasSameSignum(BigDecimal bd1, BigDecimal bd2) {
    checkNulls(bd1, bd2);
    return bd1.signum() == bd2.signum();
  }

  /**
   * Check if modulo of arg1 and arg2 is zero, e.g. Mathutil.isModuloZero(182.40, 21.5) = false
   */
  public static boolean isModuloZero(BigDecimal arg1, BigDecimal arg2) {
    if (arg1 == null) throw new IllegalArgumentException("arg1 is null");
    if (arg2 == null) throw new IllegalArgumentException("arg2 is null");
    if (MathUtil.isZero(arg2)) throw new IllegalArgumentException("arg2 is zero");
    // Raising both values to the larger scale never needs rounding, and it makes the unscaled
    // integers comparable. For 182.40 and 21.5 that is 18240 mod 2150 = 1040, so the result is
    // false.
    int scale = Math.max(arg1.scale(), arg2.scale());
    arg1 = arg1.setScale(scale);
    arg2 = arg2.setScale(scale);
    return (arg1.unscaledValue().mod(arg2.unscaledValue().abs())).equals(BigInteger.ZERO);
  }

  public static BigDecimal ifNullZero(BigDecimal val) {
    return ifNull(val, Util.ZERO_BIG_DECIMAL);
  }

  public static BigDecimal ifNull(BigDecimal val, BigDecimal defaultVal) {
    return val == null ? defaultVal : val;
  }

  /**
   * Adjusts given scale to given number. If the scale of BigDecimal is greater then proposed, it was adjusted
   */
  public static BigDecimal adjustScale(BigDecimal val, int scale, int rounding) {
    if (val != null && val.scale() > scale) return val.setScale(scale, rounding);
    else return val;
  }

  public static BigDecimal adjustScale(BigDecimal val) {
    return MathUtil.adjustScale(val, DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
  }

  public static BigDecimal adjustAmountScale(BigDecimal val) {
    return MathUtil.adjustScale(val, DEFAULT_AMOUNT_SCALE, BigDecimal.ROUND_HALF_UP);
  }

  public static BigDecimal adjustCurrencyScale(BigDecimal val) {
    return MathUtil.adjustScale(val, DEFAULT_CURRENCY_SCALE, BigDecimal.ROUND_HALF_UP);
  }

  public static boolean equalSignumOrZero(BigDecimal val1, BigDecimal val2) {
    // A zero on either side always matches. Null arguments raise NullPointerException.
    if (val1.signum() == 0 || val2.signum() == 0) return true;
    return val1.signum() == val2.signum();
  }

  /**
   * Calculate the average of the array of values
   *
   * @param scale of sum
   * @return average value
   */
  public static Number avg(Number[] values, int scale) {
    if (values == null) return null;
    ComputeSum s = new ComputeSum(scale);
    for (int i = 0; i < values.length; i++) s.addConsiderNull(values[i]);
    // The sum is cast to BigDecimal and divided by the count of added values, rounding half up at
    // the sum's scale.
    return ( (BigDecimal) s.getSum()).divide(new BigDecimal(Integer.toString(s.getCount())), s.getScale(), java.math.BigDecimal.ROUND_HALF_UP);
  }
  
  public static boolean hasDecimalPart(BigDecimal num) {
    BigDecimal decimalPart = getDecimalPart(num);
    return Util.ZERO_BIG_DECIMAL.compareTo(decimalPart) != 0;
  }

  public static boolean isInteger(BigDecimal num) {
    BigDecimal decimalPart = getDecimalPart(num);
    return Util.ZERO_BIG_DECIMAL.compareTo(decimalPart) == 0;
  }

  /**
   * toBigInteger truncates toward zero, so the fractional part keeps the sign: -2.5 gives -0.5.
   */
  public static BigDecimal getDecimalPart(BigDecimal num) {
    BigInteger intPart = num.toBigInteger();
    return num.subtract(new BigDecimal(intPart));
  }

  public static boolean isSameSign(BigDecimal val1, BigDecimal val2) {
    if (val1 == null || val2 == null) return false;
    // Zero is grouped with the positives, so (0, 5) is true and (0, -5) is false. By contrast,
    // hasSameSignum needs equal signum values, and equalSignumOrZero accepts zero with anything.
    if (MathUtil.isGreaterOrEqualToZero(val1)) {
      return MathUtil.isGreaterOrEqualToZero(val2);
    }
    else {
      return MathUtil.isLessThanZero(val2);
    }
  }

  public static boolean compareLongNumeric(Long val1, Long val2) {
    // A null on either side gives false, even when both are null.
    if (val1 == null || val2 == null) return false;
    if (val1.compareTo(val2) == 0) return true;
    else return false;
  }

  public static BigDecimal adjustShortAmountScale(BigDecimal val) {
    return MathUtil.adjustScale(val, SHORT_AMOUNT_SCALE, BigDecimal.ROUND_HALF_UP);
  }

  public static BigDecimal adjustShortCurrencyScale(BigDecimal val) {
    return MathUtil.adjustScale(val, SHORT_CURRENCY_SCALE, BigDecimal.ROUND_HALF_UP);
  }
}
