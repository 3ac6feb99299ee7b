package sk.galsato.esocrm.util;

/**
 * Gives the text for a key, or null when there is none.
 */
public interface StringLocalizer {

	/**
	 * Callers must handle the null returned for a key without text.
	 */
	String localize(String key);
}
