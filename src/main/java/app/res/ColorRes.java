/*
 * Exposes colour resource ids under names that mostly match R.color. The short names j, k and v
 * each read the colour of the same name. Two fields hold drawable ids instead, so the loader a
 * caller uses must match the R section each field reads, not the class name.
 */
package app.res;

/**
 * Holds colour resource ids the code reads, each taken from the generated R.
 */
public final class ColorRes {
    public static int DIALOG_STATUS_BAR = R.color.DIALOG_STATUS_BAR;
    public static int TOOLBAR = R.color.TOOLBAR;
    public static int accent = R.color.accent;
    public static int calendar_disabled = R.color.calendar_disabled;
    public static int calendar_in_range = R.color.calendar_in_range;
    public static int calendar_selected = R.color.calendar_selected;
    public static int check_in_toolbar_background = R.color.check_in_toolbar_background;
    public static int dialog_toolbar_background = R.color.dialog_toolbar_background;
    public static int j = R.color.j;
    public static int k = R.color.k;
    public static int magazine_background = R.color.magazine_background;
    /**
     * This is a drawable id, not a colour, so it must be loaded as a drawable.
     */
    public static int more_logo = R.drawable.more_logo;
    public static int more_menu_background = R.color.more_menu_background;
    public static int more_primary = R.color.more_primary;
    public static int notificationColor = R.color.notificationColor;
    public static int primary = R.color.primary;
    public static int promo_icon_tint = R.color.promo_icon_tint;
    public static int status_bar = R.color.status_bar;
    /**
     * This is also a drawable id, read from teaser_image_fallback.
     */
    public static int teaserImageFallback = R.drawable.teaser_image_fallback;
    public static int toolbarBackground = R.color.toolbarBackground;
    public static int v = R.color.v;
}
