/*
 * Maps an event's path to the key its listeners are registered under, using a fixed list of
 * built-in paths.
 */
package listeners;

import java.util.Arrays;
import java.util.List;

/** The event kinds listeners can be registered for, keyed by the event's dcsuri. */
public final class ListenerRegistry {
    private static final List<String> NAMES = Arrays.asList(
            "/activity/pause", "/activity/resume", "/activity/start", "/activity/end",
            "/application/background", "/application/foreground", "/application/error",
            "/application/start", "/application/notification", "/screen/view", "/custom");

    private ListenerRegistry() {
    }

    public static Iterable<String> names() {
        return NAMES;
    }

    /** Any path that is not a built-in event is a custom event. */
    public static String keyFor(String dcsuri) {
        // Matching is exact and case-sensitive: "/screen/view" keeps itself, while "/Screen/View",
        // "/checkout" or null all give "/custom".
        return NAMES.contains(dcsuri) ? dcsuri : "/custom";
    }
}
