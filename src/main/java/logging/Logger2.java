/*
 * Static pass-throughs to android.util.Log: each method picks a priority and hands the tag,
 * message and optional throwable over unchanged.
 */
package logging;

import android.util.Log;

/** Static logger of the analytics SDK: tag, message and optional throwable. */
public final class Logger2 {
    private Logger2() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * The severe methods go through Log.wtf, which, depending on system configuration, may file a
     * report or end the process, unlike the other levels.
     */
    public static void severe(String tag, String msg) {
        Log.wtf(tag, msg);
    }

    public static void severe(String tag, String msg, Throwable t) {
        Log.wtf(tag, msg, t);
    }
}
