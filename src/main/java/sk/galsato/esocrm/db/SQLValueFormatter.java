package sk.galsato.esocrm.db;

import java.text.SimpleDateFormat;
import java.util.Date;

import sk.galsato.esocrm.util.DateTimeUtil;

/**
 * Dates as the store keeps them in text columns. The values are not quoted; the SQL generators
 * add the quotes.
 */
public class SQLValueFormatter {

	public SQLValueFormatter() {
	}

	/** yyyy-MM-dd */
	public String formatDate(Date date) {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; it uses the
		// default time zone.
		return new SimpleDateFormat(DateTimeUtil.YYYY_MM_DD).format(date);
	}

	/** HH:mm:ss */
	public String formatTime(Date time) {
		return new SimpleDateFormat(DateTimeUtil.HHMMSS).format(time);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public String formatTimestamp(Date timestamp) {
		return new SimpleDateFormat(DateTimeUtil.YYYY_MM_DD_HH_MM_SS).format(timestamp);
	}
}
