package sk.galsato.esocrm;

/**
 * For changes static variable (not final).
 */
public class AppConst {
	
	/**
	 * Left non-final so it can be changed at runtime.
	 */
	public static String ACTION_BAR_SUBFILE_INFO_DELIMITER = " & ";
	
}
