package sk.galsato.esocrm.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import sk.galsato.esocrm.util.Util;

/**
 * The typed date and time forms that forms accept (Detobjkpo delivery date, Detotazky date answers,
 * Formats.parse for date and time columns).
 */
public class DateFormatTest {

	private static String day(String text) {
		// Returns null when nothing parses. The date is formatted back so comparisons are on
		// dd.MM.yyyy text.
		Date d = new ExtendedDateFormat(new SimpleDateFormat("dd.MM.yyyy")).parse(text, new ParsePosition(0));
		return d == null ? null : new SimpleDateFormat("dd.MM.yyyy").format(d);
	}

	private static String today(int addDays, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, addDays);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	@Test
	public void typedDateForms() {
		assertEquals("05.03.2024", day("5.3.2024"));
		assertEquals("05.03.2024", day(" 05032024 "));
		// Six digits take a two-digit year: 24 gives 2024.
		assertEquals("05.03.2024", day("050324"));
		// day 00 is the first and 99 the last day of the month
		assertEquals("01.03.2024", day("00032024"));
		// 2024 is a leap year, so day 99 of February is the 29th.
		assertEquals("29.02.2024", day("99022024"));
		// a day offset after a date, and a date relative to today
		assertEquals("07.03.2024", day("05.03.2024+2"));
		// 5 March minus 5 days crosses into February and lands on the leap day.
		assertEquals("29.02.2024", day("05.03.2024-5"));
		// Relative forms depend on the clock, so the expected text is computed from the same
		// clock.
		assertEquals(today(1, "dd.MM.yyyy"), day("+1"));
		assertEquals(today(-3, "dd.MM.yyyy"), day("-3"));
		// day and month of this year, or a day of this month
		assertEquals("07.03." + today(0, "yyyy"), day("0703"));
		assertEquals("07." + today(0, "MM.yyyy"), day("7"));

		assertNull(day("abc"));
		assertNull(day(" "));
		assertNull(day(null));
	}

	@Test
	public void minimumDateMarker() {
		ExtendedDateFormat format = new ExtendedDateFormat(new SimpleDateFormat("dd.MM.yyyy"));
		Date min = format.parse("*", new ParsePosition(0));
		// "*" parses to Util.getMinTimeInMillis and formats back as "*".
		assertEquals(Util.getMinTimeInMillis(), min.getTime());
		assertEquals("*", format.format(min));
		// an offset does not move the marker
		assertEquals(Util.getMinTimeInMillis(), format.parse("*+3", new ParsePosition(0)).getTime());
		// A null date formats as empty text, not "null".
		assertEquals("", format.format((Date) null, new StringBuffer(), null).toString());
	}

	@Test
	public void typedTimeForms() {
		SimpleDateFormat out = new SimpleDateFormat("HH:mm:ss");
		ExtendedTimeFormat format = new ExtendedTimeFormat(new SimpleDateFormat("HH:mm:ss"));
		assertEquals("08:30:00", out.format(format.parse("0830", new ParsePosition(0))));
		assertEquals("08:30:15", out.format(format.parse("083015", new ParsePosition(0))));
		assertEquals("08:30:00", out.format(format.parse("08:30", new ParsePosition(0))));
		// Three digits match neither the four-digit nor the six-digit form, so the result is null.
		assertNull(format.parse("830", new ParsePosition(0)));
		assertNull(format.parse("", new ParsePosition(0)));
	}
}
