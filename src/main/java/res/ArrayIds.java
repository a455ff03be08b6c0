/*
 * Exposes one array id as a mutable static field.
 */
package res;

/**
 * Holds array resource ids the code reads, each taken from the generated R.
 */
public final class ArrayIds {
    public static int webLoadingUrlPatterns = R.array.webLoadingUrlPatterns;
}
