/*
 * Static logger that writes under the "evdenor" tag and filters by level before it builds the
 * message.
 */
package core;

import android.util.Log;

/**
 * Static logging helper that writes to the "evdenor" tag.
 *
 */
public final class PushLogger {

    private static boolean enabled = true;
    private static int minLevel = Log.INFO;

    public static int debug(Object... message) {
        return print(Log.DEBUG, message);
    }

    public static int error(Object... message) {
        return print(Log.ERROR, message);
    }

    public static int info(Object... message) {
        return print(Log.INFO, message);
    }

    private static int print(int level, Object... message) {
        // With minLevel at INFO, verbose and debug calls return 0 without logging, because
        // Log.VERBOSE (2) and Log.DEBUG (3) are below Log.INFO (4).
        if (!enabled || minLevel > level) {
            return 0;
        }
        StringBuilder msgBuilder = new StringBuilder();
        // Message parts are joined with no separator between them.
        for (Object obj: message) {
            msgBuilder.append(obj.toString());
        }
        return Log.println(level, "evdenor", msgBuilder.toString());
    }

    public static int verbose(Object... message) {
        return print(Log.VERBOSE, message);
    }

    public static int warn(Object... message) {
        return print(Log.WARN, message);
    }

}
