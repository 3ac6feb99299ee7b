package sk.galsato.esocrm.util;

public class ParsingUtil {

	private ParsingUtil() {
	}

	/**
	 * Parses the text as an int; null or unparsable text gives the default value.
	 */
	public static int parseInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			// Trimmed first, so " 42 " gives 42; "4.2" or a number beyond int gives the default.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
