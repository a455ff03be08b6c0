/*
 * Drawable ids read through these fields; none is final, so each value is looked up at runtime,
 * not compiled into callers.
 */
package res;

/**
 * Holds drawable resource ids the code reads, each taken from the generated R.
 */
public final class Drawables {
    public static int ic_action_booking = R.drawable.ic_action_booking;
    public static int ic_action_check_in = R.drawable.ic_action_check_in;
    public static int ic_notification = R.drawable.ic_notification;
    public static int more_group_toolbar = R.drawable.more_group_toolbar;
}
