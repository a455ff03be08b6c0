/*
 * Caches the fixed device parameters (OS release, model, maker and screen size) once in a shared
 * map and hands out copies. Connection type and locale are read fresh on each call. All access to
 * the map goes through synchronized static methods.
 */
package analytics.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Device parameters stamped on each analytics event. */
final class DeviceInfo2 {
    /**
     * Filled lazily by the first getDeviceParams call and never cleared afterwards.
     */
    private static final Map<String, String> params = new HashMap<>();

    private DeviceInfo2() {
    }

    static synchronized void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        params.put("wt.os", "Android " + Build.VERSION.RELEASE);
        params.put("wt.dm", Build.MODEL);
        params.put("wt.dc", Build.MANUFACTURER);
        // Width by height in pixels, for example 1080x2340.
        params.put("wt.sr", metrics.widthPixels + "x" + metrics.heightPixels);
    }

    static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // A missing service, no active network, or a network not yet connected all count as
            // offline.
            return "offline";
        }
        // Any connected type other than Wi-Fi reports mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    static String getLanguageCode(Context context) {
        return Locale.getDefault().toString();
    }

    static synchronized Map<String, String> getDeviceParams(Context context) {
        if (params.isEmpty()) {
            initialize(context);
        }
        // Returns a copy, so callers can add event fields without changing the cache.
        return new HashMap<>(params);
    }
}
