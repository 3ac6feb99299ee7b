/*
 * Holds one optional pattern for four-character dates and parses such text into a Calendar. A null
 * pattern reads day then month, and "MMdd" reads month then day. "MMyy+" reads the month and a
 * two-digit year and moves to the last day of that month. setFormat4 rejects any other non-null
 * pattern.
 */
package sk.galsato.esocrm.text;

import java.io.Serializable;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

public class DatePatterns implements Serializable {

	static final DatePatterns DEFAULT = new DatePatterns();

	private String _format4;

	public DatePatterns() {
	}

	public DatePatterns(DatePatterns that) {
		_format4 = that._format4;
	}

	public String getFormat4() {
		return _format4;
	}

	public void setFormat4(String pattern) {
		if (pattern != null && !pattern.equals("MMyy+")
				&& !pattern.equals("MMdd")) {
			illegalFormat(pattern);
		}
		_format4 = pattern;
	}

	private void illegalFormat(String pattern) {
		throw new IllegalArgumentException("Invalid format: " + pattern);
	}

	public Date parse4(ParsePosition pos, String text, Calendar calendar) {
		// Only the first four characters are read, and a month of 0 is clamped to January by
		// Math.max. For example, "1503" with no pattern sets day 15 of March.
		boolean reversed = "MMdd".equals(_format4);

		if (_format4 == null || reversed) {
			int day = parseFixedNumber(text.substring(0, 2));
			int month = parseFixedNumber(text.substring(2, 4));
			if (reversed) {
				int swap = day;
				day = month;
				month = swap;
			}
			calendar.set(Calendar.DATE, day);
			calendar.set(Calendar.MONTH, Math.max(month - 1, 0));
			pos.setIndex(text.length() - 1);
		} else if ("MMyy+".equals(_format4)) {
			int month = parseFixedNumber(text.substring(0, 2));
			int year = parseFixedNumber(text.substring(2, 4));
			// Two-digit years pivot at 50: "0749" gives July 2049 and "0750" gives July 1950, each
			// then set to the month's last day, here 31.
			year += (year < 50) ? 2000 : 1900;
			// Day 1 is set before the month and year, so a large current day cannot roll the date
			// into the next month before the real last day is found.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, Math.max(month - 1, 0));
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.DAY_OF_MONTH, calendar
					.getActualMaximum(Calendar.DAY_OF_MONTH));
			pos.setIndex(text.length() - 1);
		} else {
			throw new IllegalStateException(_format4);
		}
		return calendar.getTime();
	}

	/**
	 * Parses the digits after stripping leading zeros but keeps the last digit, so "00" gives 0.
	 * Null and empty text give 0, and non-digits make Integer.parseInt throw
	 * NumberFormatException.
	 */
	static int parseFixedNumber(String str) {
		if (str == null) {
			return 0;
		}
		int len = str.length();
		if (len != 0) {
			int j = 0;
			// skip leading zeros, keeping at least the last digit
			for (; str.charAt(j) == '0' && j < len - 1; j++) {
			}
			return Integer.parseInt(str.substring(j));
		}
		return 0;

	}

}
