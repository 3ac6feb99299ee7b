package sk.galsato.esocrm.util.crypto;

/**
 * Gives the crypter the application encrypts passwords with.
 */
public final class CrypterFactory {

	/**
	 * Crypter has no fields, so one instance serves every caller.
	 */
	private static final Crypter DEFAULT_CRYPTER = new Crypter();

	private CrypterFactory() {
	}

	public static Crypter getDefaultCrypter() {
		return DEFAULT_CRYPTER;
	}
}
