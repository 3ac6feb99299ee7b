package sk.galsato.esocrm.util.crypto;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * One-way password encryption: the SHA-256 digest of the UTF-8 text, as Base64 text. The same
 * password always gives the same text, so stored passwords are compared as they are.
 */
public final class Crypter {

	/**
	 * Package-private: instances come from CrypterFactory.
	 */
	Crypter() {
	}

	public String encrypt(String text) throws Exception {
		// Fixed UTF-8, so the digest does not depend on the platform charset.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		// NO_WRAP keeps the 44-character text on one line, so stored and computed texts compare as
		// equal.
		return Base64.encodeToString(digest, Base64.NO_WRAP);
	}
}
