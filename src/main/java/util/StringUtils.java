/*
 * Joins two values' text; a null on either side becomes "null".
 */
package util;

/** String helpers shared by the bundled push and analytics SDKs. */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(Object first, Object second) {
        return String.valueOf(first) + second;
    }
}
