/*
 * Colour ids for notifications, the refresh indicator and the toolbar, copied from R at class
 * initialization. Being non-final static fields, they are read at runtime rather than inlined into
 * callers.
 */
package res;

/**
 * Holds colour resource ids the code reads, each taken from the generated R.
 */
public final class Colors {
    public static int notification_accent = R.color.notification_accent;
    public static int notification_read_background = R.color.notification_read_background;
    public static int notification_selected_background = R.color.notification_selected_background;
    public static int refresh_primary = R.color.refresh_primary;
    public static int refresh_secondary = R.color.refresh_secondary;
    public static int refresh_tertiary = R.color.refresh_tertiary;
    public static int toolbar_background = R.color.toolbar_background;
}
