/*
 * makeBold applies a bold span from from to to on a non-empty string, and firstNonEmpty returns
 * its first argument unless that is null or empty.
 */
package app.core;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

public class TextHelper {
  public static SpannableStringBuilder makeBold(String s, int from, int to) {
    SpannableStringBuilder SS = new SpannableStringBuilder(s);
    // from and to must lie within s; the span is skipped for null or empty input.
    if (s != null && !s.isEmpty())
      SS.setSpan (new StyleSpan(Typeface.BOLD), from, to, 0);
    return SS;
  }

  public static String firstNonEmpty(String s1, String s2) {
    if (TextUtils.isEmpty(s1)) {
      // s2 is returned without any check, so it may itself be null or empty.
      return s2;
    }

    return s1;
  }
}
