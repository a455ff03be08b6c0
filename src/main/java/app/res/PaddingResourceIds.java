/*
 * Exposes the LIST_PADDING dimension id from R.dimen.
 */
package app.res;

/**
 * Holds padding dimension resource ids the code reads, each taken from the generated R.
 */
public final class PaddingResourceIds {
    public static int LIST_PADDING = R.dimen.LIST_PADDING;
}
