/*
 * Layout ids for the notification center fragment and for each notification list item.
 */
package res;

/**
 * Holds layout resource ids the code reads, each taken from the generated R.
 */
public final class Layouts {
    public static int fragment_notification_center = R.layout.fragment_notification_center;
    public static int item_notification = R.layout.item_notification;
}
