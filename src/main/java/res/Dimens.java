/*
 * Exposes list_width_full, list_width_two_pane and the notification divider size as R dimension
 * ids.
 */
package res;

/**
 * Holds dimension resource ids the code reads, each taken from the generated R.
 */
public final class Dimens {
    public static int list_width_full = R.dimen.list_width_full;
    public static int list_width_two_pane = R.dimen.list_width_two_pane;
    public static int notification_divider = R.dimen.notification_divider;
}
