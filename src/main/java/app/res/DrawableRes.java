/*
 * Exposes drawable ids, sometimes under names that differ from the resource names: CLEAR_ICON
 * reads clear_icon and homeIndicator reads home_indicator. Most fields map one to one onto
 * R.drawable, but a few hold style or string ids instead. Before passing a field on, check which R
 * section it reads, because the class name does not tell.
 */
package app.res;

/**
 * Holds drawable resource ids the code reads, each taken from the generated R.
 */
public final class DrawableRes {
    public static int CLEAR_ICON = R.drawable.clear_icon;
    /**
     * E, K and N read the drawables e, k and n.
     */
    public static int E = R.drawable.e;
    public static int K = R.drawable.k;
    public static int N = R.drawable.n;
    /**
     * Each language has a full icon and a Preview variant, paired by name, such as arabicIcon and
     * arabicIconPreview.
     */
    public static int arabicIcon = R.drawable.arabic_icon;
    public static int arabicIconPreview = R.drawable.arabic_icon_preview;
    public static int bg_primary_button = R.drawable.bg_primary_button;
    public static int booking_background = R.drawable.booking_background;
    public static int booking_icon = R.drawable.booking_icon;
    /**
     * This is a style id, not a drawable, and so is dialog_toolbar below; both belong where a
     * style is expected.
     */
    public static int check_in_toolbar = R.style.check_in_toolbar;
    public static int dialog_toolbar = R.style.dialog_toolbar;
    public static int dot_selected = R.drawable.dot_selected;
    public static int dot_unselected = R.drawable.dot_unselected;
    public static int englishIcon = R.drawable.english_icon;
    public static int englishIconPreview = R.drawable.english_icon_preview;
    public static int frenchIcon = R.drawable.french_icon;
    public static int frenchIconPreview = R.drawable.french_icon_preview;
    public static int germanIcon = R.drawable.german_icon;
    public static int germanIconPreview = R.drawable.german_icon_preview;
    public static int greekIcon = R.drawable.greek_icon;
    public static int greekIconPreview = R.drawable.greek_icon_preview;
    public static int homeIndicator = R.drawable.home_indicator;
    /**
     * Arrival and departure indicators are separate drawables, one for each direction.
     */
    public static int ic_arrival_indicator = R.drawable.ic_arrival_indicator;
    public static int ic_departure_indicator = R.drawable.ic_departure_indicator;
    public static int ic_extra_baggage = R.drawable.ic_extra_baggage;
    public static int ic_extra_car = R.drawable.ic_extra_car;
    public static int ic_extra_hotel = R.drawable.ic_extra_hotel;
    public static int ic_extra_seats = R.drawable.ic_extra_seats;
    /**
     * Empty and filled images for one PIN digit position; a view swaps between them as digits are
     * typed.
     */
    public static int ic_pin_digit_empty = R.drawable.ic_pin_digit_empty;
    public static int ic_pin_digit_filled = R.drawable.ic_pin_digit_filled;
    /**
     * Each intro page has a portrait and a landscape drawable, paired by page name.
     */
    public static int introFirstPageLandscape = R.drawable.intro_first_page_landscape;
    public static int introFirstPagePortrait = R.drawable.intro_first_page_portrait;
    public static int introFourthPageLandscape = R.drawable.intro_fourth_page_landscape;
    public static int introFourthPagePortrait = R.drawable.intro_fourth_page_portrait;
    public static int introSecondPageLandscape = R.drawable.intro_second_page_landscape;
    public static int introSecondPagePortrait = R.drawable.intro_second_page_portrait;
    public static int introThirdPageLandscape = R.drawable.intro_third_page_landscape;
    public static int introThirdPagePortrait = R.drawable.intro_third_page_portrait;
    public static int italianIcon = R.drawable.italian_icon;
    public static int italianIconPreview = R.drawable.italian_icon_preview;
    public static int listDivider = R.drawable.list_divider;
    /**
     * This is a string resource id, read from R.string, despite sitting among the drawables.
     */
    public static int more_title_image = R.string.more_title_image;
    public static int navigation_arrow = R.drawable.navigation_arrow;
    public static int notificationIcon = R.drawable.notification_icon;
    public static int outboundFlight = R.drawable.outbound_flight;
    public static int passwordHiddenIcon = R.drawable.password_hidden_icon;
    public static int passwordVisibleIcon = R.drawable.password_visible_icon;
    public static int returnFlight = R.drawable.return_flight;
    public static int romanianIcon = R.drawable.romanian_icon;
    public static int romanianIconPreview = R.drawable.romanian_icon_preview;
    public static int russianIcon = R.drawable.russian_icon;
    public static int russianIconPreview = R.drawable.russian_icon_preview;
    public static int spanishIcon = R.drawable.spanish_icon;
    public static int spanishIconPreview = R.drawable.spanish_icon_preview;
    public static int teaserPlaceholder = R.drawable.teaser_placeholder;
}
