/*
 * Resolves the app's display label through the package manager and returns it as a plain string.
 */
package analytics.core;

import android.content.Context;

/** The app's label. */
class DeviceInfo {
    static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
