/*
 * Checks how DefaultRounder.valueOf turns a "precision:mode" text into a rounder, the results that
 * rounder gives for BigDecimal and Double input, the exceptions it throws for malformed text, and
 * the fixed output of each named rounder on one negative value.
 */
package sk.galsato.esocrm.adt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.NoSuchElementException;

import org.junit.Test;

/**
 * The rounders: "precision:mode" as a list column property gives it (ColumnInfo.getAgOperationRounder),
 * and the fixed precision and mode of the named rounders.
 */
public class RounderTest {

	@Test
	public void columnPropertyRounder() {
		// The dropped digit is exactly 5, so the mode decides the result: half-up gives 2.35 and
		// half-down keeps 2.34.
		assertEquals(new BigDecimal("2.35"), DefaultRounder.valueOf("2:ROUND_HALF_UP").round(new BigDecimal("2.345")));
		assertEquals(new BigDecimal("2.34"), DefaultRounder.valueOf("2:ROUND_HALF_DOWN").round(new BigDecimal("2.345")));
		// ROUND_DOWN truncates toward zero, so -1.9 at 0 places becomes -1, not -2.
		assertEquals(new BigDecimal("-1"), DefaultRounder.valueOf("0:ROUND_DOWN").round(new BigDecimal("-1.9")));
		// a larger precision pads the scale
		assertEquals("1.500", DefaultRounder.valueOf("3:ROUND_UP").round(new BigDecimal("1.5")).toPlainString());
		// A Double input comes back as a Double: 1.21 rounded up at one place gives 1.3.
		assertEquals(Double.valueOf(1.3), DefaultRounder.valueOf("1:ROUND_UP").round(Double.valueOf(1.21)));

		// Each bad text is paired by index with the exception class valueOf must throw: a mode
		// name without the ROUND_ prefix, no mode part at all, and a precision that is not a
		// number.
		String[] bad = { "2:HALF_UP", "2", "x:ROUND_UP" };
		Class<?>[] errors = { IllegalArgumentException.class, NoSuchElementException.class, NumberFormatException.class };
		for (int i = 0; i < bad.length; i++) {
			try {
				DefaultRounder.valueOf(bad[i]);
				fail(bad[i]);
			} catch (RuntimeException e) {
				assertEquals(bad[i], errors[i], e.getClass());
			}
		}
	}

	@Test
	public void namedRoundersPrecisionAndMode() {
		// The value is chosen so that precision and mode both show. DownRounder gives -12.34 and
		// UpRounder gives -12.35, one digit apart on the same value, and OdpisDanRounder rounds to
		// 0 places.
		BigDecimal v = new BigDecimal("-12.34565");
		assertEquals(new BigDecimal("-12.3457"), new CenMJRounder().round(v));
		assertEquals(new BigDecimal("-12.3"), new VatRounder().round(v));
		assertEquals(new BigDecimal("-12.34"), new DownRounder().round(v));
		assertEquals(new BigDecimal("-12.35"), new UpRounder().round(v));
		assertEquals(new BigDecimal("-13"), new OdpisDanRounder().round(v));
		assertEquals(new BigDecimal("-12.346"), new ReportRounder(3).round(v));
		assertEquals(new BigDecimal("-12.35"), new AmountRounder().round(v));

		// A null input gives a null result for both overloads, and so does a NaN Double.
		assertNull(new HalfUpRounder().round((BigDecimal) null));
		assertNull(new HalfUpRounder().round((Double) null));
		assertNull(new HalfUpRounder().round(Double.valueOf(Double.NaN)));
	}
}
