/*
 * Joins name and suffix by plain concatenation, so buildKey(null, "x") gives "nullx".
 */
package config;

/** Builds a storage key from a name and a suffix. */
public final class ConfigKeyUtils {
    private ConfigKeyUtils() {
    }

    public static String buildKey(String name, String suffix) {
        return name + suffix;
    }
}
