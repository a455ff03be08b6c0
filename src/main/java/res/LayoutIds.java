/*
 * Layout ids for the web activity and for the carousel and its pages, copied from R at class
 * initialization.
 */
package res;

/**
 * Holds layout resource ids the code reads, each taken from the generated R.
 */
public final class LayoutIds {
    public static int s = R.layout.custom_text_input_layout;
    public static int webActivity = R.layout.web_activity;
    public static int carouselLayout = R.layout.evdenor_carousel;
    public static int pageLayout = R.layout.evdenor_carousel_page;
}
