package res;

/** Layouts of the push SDK's carousel notification. */
public final class LayoutIds {
    public static int carouselLayout = R.layout.evdenor_carousel;
    public static int pageLayout = R.layout.evdenor_carousel_page;
}
