/*
 * Holds the MIME type string NFC_DEMO as a shared constant.
 */
package sk.galsato.esocrm.util;

public class MimeType 
{
  public static final String NFC_DEMO = "application/sk.galsato.esocrm";
}
