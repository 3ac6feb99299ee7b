package sk.galsato.esocrm.util;

import org.xmlpull.v1.XmlPullParser;

public class ParserUtil {

	private ParserUtil() {
	}

	/**
	 * Value of the attribute of the current start tag, whatever its namespace; null when absent.
	 */
	public static String getAttribute(String name, XmlPullParser parser) {
		// name must not be null. The first attribute with that name wins.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (name.equals(parser.getAttributeName(i))) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}
}
