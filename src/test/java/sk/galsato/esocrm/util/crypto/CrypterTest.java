/*
 * Checks that Util.encryptPassword returns the same text for the same password on repeated calls.
 * A different password gives a different text, and the result never equals the plain password.
 */
package sk.galsato.esocrm.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.galsato.esocrm.util.Util;

@RunWith(RobolectricTestRunner.class)
public class CrypterTest {

	@Test
	public void samePasswordSameTextOtherPasswordOtherText() throws Exception {
		String encrypted = Util.encryptPassword("heslo");
		assertEquals(encrypted, Util.encryptPassword("heslo"));
		assertNotEquals(encrypted, Util.encryptPassword("heslo2"));
		assertNotEquals("heslo", encrypted);
	}
}
