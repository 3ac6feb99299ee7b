/*
 * Checks that SQLValueFormatter writes a Date as unquoted date, time and timestamp text, with a
 * zero-padded 24-hour time.
 */
package sk.galsato.esocrm.db;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class SQLValueFormatterTest {

	@Test
	public void storeFormatsUnquoted() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the milliseconds and every other field, so only the fields set next
		// decide the expected texts.
		calendar.clear();
		calendar.set(2024, Calendar.JANUARY, 31, 13, 5, 9);
		Date date = calendar.getTime();
		SQLValueFormatter formatter = new SQLValueFormatter();
		assertEquals("2024-01-31", formatter.formatDate(date));
		assertEquals("13:05:09", formatter.formatTime(date));
		assertEquals("2024-01-31 13:05:09", formatter.formatTimestamp(date));
	}
}
