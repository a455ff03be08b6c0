/*
 * Menu id for the notification selection actions, copied from R.
 */
package res;

/**
 * Holds menu resource ids the code reads, each taken from the generated R.
 */
public final class Menus {
    public static int notification_selection = R.menu.notification_selection;
}
