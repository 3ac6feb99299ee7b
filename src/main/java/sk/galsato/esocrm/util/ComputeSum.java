package sk.galsato.esocrm.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/** Compute sum of numbers. The sum is computed either in BigDecimal or double
 *  (single) precision.
 *
 *  @see      java.math.BigInteger
 *  @see      java.math.BigDecimal
 */
public class ComputeSum {

	/**
	 * Holds the BigDecimal and BigInteger inputs; it stays null until the first such input, as
	 * decimalPresent records.
	 */
	private BigDecimal decimalSum;
	/**
	 * Holds every other Number as a double, so Integer, Long and Float inputs lose precision
	 * beyond what a double can carry.
	 */
	private double doubleSum;
	private boolean decimalPresent;
	private boolean doublePresent;
	private int count;
	private int scale;



	/**
	 * The scale is used only for the zero start value; BigDecimal inputs keep their own scale and
	 * BigInteger inputs are read as whole numbers.
	 */
	public ComputeSum(int scale) {
		this.scale = scale;
	}



	public ComputeSum(int scale, Number argument) {
		this(scale);
		this.add(argument);
	}



	/** Add number to the sum.
	 *  @param mustBeNotNull <code>Number</code> as number to add
	 */
	public void add(Number mustBeNotNull) {
		// The count grows before the type check, so a null argument is counted and then fails on
		// doubleValue().
		this.count++;
		if (mustBeNotNull instanceof BigDecimal) {
			if (!decimalPresent) {
				decimalSum = getZeroBigDecimal();
				decimalPresent = true;
			}
			decimalSum = decimalSum.add((BigDecimal)mustBeNotNull);
		} else if (mustBeNotNull instanceof BigInteger) {
			if (!decimalPresent) {
				decimalSum = getZeroBigDecimal();
				decimalPresent = true;
			}
			// The BigInteger is read as a whole number, so with scale 2 the value 150 is added
			// as 150.00.
			decimalSum = decimalSum.add(new BigDecimal((BigInteger)mustBeNotNull));
		} else {
			doublePresent = true;
			doubleSum += mustBeNotNull.doubleValue();
		}
	}



	/** Add the argument to the sum. If the argument is null,
	 *  nothing is added and this object is left unmodified,
	 *  otherefore this behaves exactly like <code>add()</code>.
	 *
	 *  @tags     argument = (mayBeNull)
	 */
	public void addConsiderNull(Number argument) {
		if (argument == null) {
			return;
		}
		add(argument);
	}



	/** Get number of items added to this sum.
	 *  @return <code>int</code> as number of items
	 */
	public int getCount() {
		return count;
	}



	/** Get scale used for this <code>ComputeSum</code>
	 *  @return <code>int</code> as scale
	 */
	int getScale() {
		return scale;
	}



	/** Get sum of values.
	 *  @return <code>Number</code> as sum, is null if and only if
	 *                              no value has been entered
	 */
	public Number getSum() {
		// A zero count gives null even if nothing was summed; this is the only way to get null
		// back.
		if (count == 0) return null;
		BigDecimal result = null;
		if (decimalPresent) {
			result = decimalSum;
		}
		if (doublePresent) {
			if (result == null) {
				// new BigDecimal(double) keeps the exact binary value, so a double sum of 0.1
				// comes back as a long fraction, not 0.1.
				result = new BigDecimal(doubleSum);
			} else {
				result = result.add(new BigDecimal(doubleSum));
			}
		}
		if (result == null) {
			// Cannot be reached while count is above zero, because every add or subtract sets one
			// of the two present flags.
			throw new InternalError();
		}
		return result;
	}



	private BigDecimal getZeroBigDecimal() {
		return new BigDecimal(new BigInteger("0"), scale);
	}



	/** Subtract number from the sum.
	 *  @param mustBeNotNull <code>Number</code> as number to subtract
	 */
	public void subtract(Number mustBeNotNull) {
		// Mirrors add: the count also grows on subtraction, so getCount reports operations, not
		// the number of positive terms.
		this.count++;
		if (mustBeNotNull instanceof BigDecimal) {
			if (!decimalPresent) {
				decimalSum = getZeroBigDecimal();
				decimalPresent = true;
			}
			decimalSum = decimalSum.subtract((BigDecimal)mustBeNotNull);
		} else if (mustBeNotNull instanceof BigInteger) {
			if (!decimalPresent) {
				decimalSum = getZeroBigDecimal();
				decimalPresent = true;
			}
			decimalSum = decimalSum.subtract(new BigDecimal((BigInteger)mustBeNotNull));
		} else {
			doublePresent = true;
			doubleSum -= mustBeNotNull.doubleValue();
		}
	}



	/** Subtract the argument from the sum. If the argument is null,
	 *  nothing is subtracted and this object is left unmodified,
	 *  otherefore this behaves exactly like <code>subtract()</code>.
	 *
	 *  @tags     argument = (mayBeNull)
	 */
	public void subtractConsiderNull(Number argument) {
		if (argument == null) {
			return;
		}
		subtract(argument);
	}



}
