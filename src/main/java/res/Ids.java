/*
 * Gathers the notification center's view ids: container, list item views, and the selection
 * toolbar with its actions. It also holds the toolbar id, each copied from R when the class first
 * initializes.
 */
package res;

/**
 * Holds view resource ids the code reads, each taken from the generated R.
 */
public final class Ids {
    /**
     * The fields are not final, so Java does not inline them into callers; each use reads the
     * value held here.
     */
    public static int notification_center_container = R.id.notification_center_container;
    public static int notification_item_container = R.id.notification_item_container;
    public static int notification_mark_read = R.id.notification_mark_read;
    public static int notification_select_all = R.id.notification_select_all;
    public static int notification_selection_cancel = R.id.notification_selection_cancel;
    public static int notification_selection_count = R.id.notification_selection_count;
    public static int notification_selection_toolbar = R.id.notification_selection_toolbar;
    public static int notification_summary = R.id.notification_summary;
    public static int notification_swipe_refresh = R.id.notification_swipe_refresh;
    public static int notification_time = R.id.notification_time;
    public static int notification_title = R.id.notification_title;
    public static int notification_unread_indicator = R.id.notification_unread_indicator;
    public static int toolbar = R.id.toolbar;
}
