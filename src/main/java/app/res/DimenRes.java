/*
 * Exposes the one dimension id, c, read from R.dimen.c.
 */
package app.res;

/**
 * Holds dimension resource ids the code reads, each taken from the generated R.
 */
public final class DimenRes {
    public static int c = R.dimen.c;
}
