/*
 * Appends the throwable's text to the caller's builder, changing that builder in place, and
 * returns the result.
 */
package util;

/** Formats an exception after a log prefix (bundled SDKs). */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static String format(Throwable e, StringBuilder prefix) {
        return prefix.append(e).toString();
    }
}
