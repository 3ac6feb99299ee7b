/*
 * Gives out shared Integer objects for -5 through 255, built once for the static INSTANCE, and a
 * new Integer for any other value, so == between results is reliable only inside that window.
 */
package sk.galsato.esocrm.util;

/**
 * Cache of Integer instances for a fixed range of values.
 */
public class IntegerKeys {
	public static IntegerKeys INSTANCE = new IntegerKeys(-5, 261);
	private Integer[] values;
	private int start;
	
	private IntegerKeys(int from, int size) {
		start = from;
		values = new Integer[size];
		for (int i = 0; i < size; i++) {
			values[i] = new Integer(start + i);
		}
	}

	public Integer get(int i) {
		// With start -5 and 261 slots, get(10) returns values[15], while get(256) creates a fresh
		// object each call.
		if (i >= start && i < start + values.length) {
			return values[i - start];
		} else {
			return new Integer(i);
		}
	}
}
