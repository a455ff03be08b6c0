/*
 * Builds an ACTION_SEND intent for mail, adding each recipient list, the subject and the body as
 * extras only when that argument is non-null.
 */
package app.core;

import android.content.Intent;
import android.text.Html;

public class EmailIntents {
  public static final Intent createEmailIntent(String[] to, String[] cc, String[] bcc, String subject,
                                               String body, boolean isHtmlBody) {
    Intent mailIntent = new Intent(Intent.ACTION_SEND);
    mailIntent.setType("message/rfc822");
    if (to != null) {
      mailIntent.putExtra(Intent.EXTRA_EMAIL, to);
    }
    if (cc != null) {
      mailIntent.putExtra(Intent.EXTRA_CC, cc);
    }
    if (bcc != null) {
      mailIntent.putExtra(Intent.EXTRA_BCC, bcc);
    }
    if (subject != null) {
      mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    }

    if (body != null) {
      // HTML bodies are parsed by Html.fromHtml into styled text first, so the extra holds a
      // Spanned rather than the raw markup string.
      if (isHtmlBody) {
        mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
      }
      else {
        mailIntent.putExtra(Intent.EXTRA_TEXT, body);
      }
    }

    return mailIntent;
  }
}
