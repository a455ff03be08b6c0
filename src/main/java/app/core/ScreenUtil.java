/*
 * Masks the configuration's screenLayout down to its size bits and reports whether they equal the
 * extra-large size class.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {
  public static boolean isXLargeScreen(Context context) {
    int screenLayout = context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK;
    return (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE);
  }
}
