/*
 * Exposes boolean resource ids. isTablet and is_tablet are separate resources, so each must be
 * read through its own field.
 */
package app.res;

/**
 * Holds boolean resource ids the code reads, each taken from the generated R.
 */
public final class BookingBools {
    public static int TWO_PANE = R.bool.TWO_PANE;
    public static int isTablet = R.bool.isTablet;
    public static int is_tablet = R.bool.is_tablet;
    public static int is_wide_layout = R.bool.is_wide_layout;
    public static int transparentStatusBar = R.bool.transparentStatusBar;
}
