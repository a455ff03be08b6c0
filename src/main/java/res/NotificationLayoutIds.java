/*
 * View ids inside the carousel notification layouts (carousel, previous and next controls, image,
 * icon, title and message), copied from R at class initialization.
 */
package res;

/** Views of the push SDK's carousel notification layouts. */
public final class NotificationLayoutIds {
    public static int carousel = R.id.carousel;
    public static int navPrevious = R.id.navPrevious;
    public static int navNext = R.id.navNext;
    public static int carouselImage = R.id.carouselImage;
    public static int notificationIcon = R.id.notificationIcon;
    public static int notificationTitle = R.id.notificationTitle;
    public static int notificationMessage = R.id.notificationMessage;
}
