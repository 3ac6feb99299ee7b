/*
 * Hands an ACTION_SEND email intent to the subfile handler; the shorter overloads supply empty cc
 * and bcc arrays, and the three-argument one also no attachment.
 */
package sk.galsato.esocrm.bl;

import android.content.Intent;
import android.net.Uri;

import sk.galsato.esocrm.util.Opradok;

public class SendMail extends OpradokCmd {

  public SendMail(Opradok opradok) {
    super( opradok);
  } 

  /**
   * Recipient arrays are passed as given; the intent goes out through onCallIntent rather than
   * being started here, and the method always returns null.
   */
  public String process(String[] to, String[] cc, String[] bcc, Uri uri, String subject, String text) {
    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
    intent.putExtra(android.content.Intent.EXTRA_CC, cc);
    intent.putExtra(android.content.Intent.EXTRA_BCC, bcc);
    // The attachment extra is added only for a non-null Uri.
    if (uri != null){
      intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
    }
    // A null subject or body becomes an empty string, so these two extras are never null.
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
    String emailtext = text == null ? "" : text;
    intent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext);
    intent.setType("plain/text");
    onCallIntent(intent);
    return null;
  }

  public String process(String[] to, String subject, String text) {
    return process(to, new String[]{}, new String[]{}, null, subject, text);
  }

  public String process(String[] to, Uri uri, String subject, String text) {
    return process(to, new String[]{}, new String[]{}, uri, subject, text);
  }

}
