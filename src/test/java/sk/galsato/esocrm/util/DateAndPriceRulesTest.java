package sk.galsato.esocrm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

/**
 * DateTimeUtil as the forms, lists and sync use it (SQL date texts, weeks, the next working day),
 * and the order-line amounts as Detobjp computes and rounds them with MathUtil.
 */
public class DateAndPriceRulesTest {

	@Test
	public void sqlAndFormDateTexts() {
		// The time 13:45 checks that date-only texts drop it.
		Calendar c = new GregorianCalendar(2024, Calendar.MARCH, 5, 13, 45, 0);
		assertEquals("2024-03-05", DateTimeUtil.getCalendarToSQLString(c));
		assertEquals("2024-03-05 13:45:00", DateTimeUtil.getCalendarToStringTime(c));
		assertEquals("05.03.2024", DateTimeUtil.getCalendarToString(c, "dd.MM.yyyy"));
		assertNull(DateTimeUtil.getCalendarToString(null, "dd.MM.yyyy"));
		// An invalid pattern gives null rather than an exception.
		assertNull(DateTimeUtil.getCalendarToString(c, "bad pattern"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DateTimeUtil.getTodayAsString());

		Calendar back = DateTimeUtil.getCalendarFromSQLString("2024-03-05");
		// Time of day is ignored: 00:00 and 13:45 on the same day compare equal.
		assertEquals(0, DateTimeUtil.compareAsDates(back, c));
		assertTrue(DateTimeUtil.compareAsDates(back, DateTimeUtil.getCalendarFromSQLString("2024-03-06")) < 0);
		// clearTime gets a clone so c keeps its 13:45.
		assertEquals(back.getTime(), DateTimeUtil.clearTime((Calendar) c.clone()).getTime());
		// a text in another form, or none, reads as no date
		assertNull(DateTimeUtil.getDateFromString("05.03.2024"));
		assertNull(DateTimeUtil.getDateFromString(null));
	}

	@Test
	public void weeksStartOnMonday() {
		// Monday even for Locale.US, whose own default week starts on Sunday.
		assertEquals(Calendar.MONDAY, DateTimeUtil.getCalendar(new Date(), Locale.US).getFirstDayOfWeek());
		// ISO weeks: 3 Jan 2021 still belongs to week 53, 30 Dec 2024 already to week 1
		assertEquals(53, DateTimeUtil.getWeekOfYear(DateTimeUtil.getCalendarFromSQLString("2021-01-03")));
		assertEquals(1, DateTimeUtil.getWeekOfYear(DateTimeUtil.getCalendarFromSQLString("2024-12-30")));
		// Monday is 1 and Sunday is 7: 4 March 2024 is a Monday, 10 March a Sunday.
		assertEquals(1, DateTimeUtil.getDayOfWeek(DateTimeUtil.getCalendarFromSQLString("2024-03-04")));
		assertEquals(7, DateTimeUtil.getDayOfWeek(DateTimeUtil.getCalendarFromSQLString("2024-03-10")));
	}

	@Test
	public void nextWorkingDayIsTheFirstWeekdayAfterToday() {
		Calendar expected = Calendar.getInstance();
		// The loop starts from tomorrow, so today never counts. Saturday and Sunday are skipped,
		// so a Friday gives Monday.
		do {
			expected.add(Calendar.DATE, 1);
		} while (expected.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || expected.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		assertEquals(0, DateTimeUtil.compareAsDates(expected, DateTimeUtil.getNajblPracDenCal()));
		assertEquals(0, DateTimeUtil.compareAsDates(expected.getTime(), DateTimeUtil.getNajblPracDen()));
	}

	/** Detobjp: net = quantity * unit price * rate, gross = net + net * VAT / 100, both shown to 2 places. */
	private static BigDecimal[] line(String mnozs, String cenmj, String prepocet, String dph) {
		// A null factor makes the product zero instead of throwing.
		BigDecimal net = MathUtil.multiplyConsiderNulls(MathUtil.multiplyConsiderNulls(big(mnozs), big(cenmj)), big(prepocet));
		BigDecimal gross = MathUtil.sumConsiderNulls(net, MathUtil.multiplyConsiderNulls(net,
				MathUtil.divideConsiderNulls(big(dph), Util.HUNDRED_BIG_DECIMAL)));
		return new BigDecimal[] { MathUtil.adjustShortCurrencyScale(net), MathUtil.adjustShortCurrencyScale(gross) };
	}

	private static BigDecimal big(String s) {
		return s == null ? null : new BigDecimal(s);
	}

	@Test
	public void orderLineAmountsRoundHalfUpAfterVat() {
		// 3 * 12.345 = 37.035, which rounds up to 37.04. 37.035 * 1.2 = 44.442, which rounds to
		// 44.44.
		BigDecimal[] amounts = line("3", "12.345", "1", "20");
		assertEquals(new BigDecimal("37.04"), amounts[0]);
		assertEquals(new BigDecimal("44.44"), amounts[1]);
		// VAT is taken from the unrounded net: 0.0125 * 1.2 = 0.015 -> 0.02 (not 0.01 * 1.2)
		amounts = line("1", "0.0125", "1", "20");
		// 0.0125 at two places rounds down to 0.01.
		assertEquals(new BigDecimal("0.01"), amounts[0]);
		assertEquals(new BigDecimal("0.02"), amounts[1]);
		// a missing factor gives zero; a zero divisor gives zero
		assertEquals(0, line(null, "5", "1", "20")[1].signum());
		// Dividing by zero gives zero rather than an ArithmeticException.
		assertEquals(0, MathUtil.divideConsiderNulls(BigDecimal.ONE, BigDecimal.ZERO).signum());

		// quantities: only a longer scale is shortened; whole-number check ignores trailing zeros
		assertEquals(new BigDecimal("2.5"), MathUtil.adjustShortAmountScale(new BigDecimal("2.5")));
		// 2.666 shortens to 2.67, rounding half up.
		assertEquals(new BigDecimal("2.67"), MathUtil.adjustShortAmountScale(new BigDecimal("2.666")));
		assertTrue(MathUtil.isInteger(new BigDecimal("2.000")));
		assertFalse(MathUtil.isInteger(new BigDecimal("2.5")));
		// prices read from the database as text
		assertEquals(new BigDecimal("12.50"), MathUtil.getBigDecimal("12.50"));
		// Text that is not a number reads as zero, not null.
		assertEquals(0, MathUtil.getBigDecimal("n/a").signum());
	}
}
