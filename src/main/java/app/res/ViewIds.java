/*
 * Exposes view ids for view lookups. Field names match the R.id names, except bookFlightTab, which
 * reads R.id.booking. All ids come from one shared R.id pool, so similar names such as
 * continueButton and continue_button are separate ids. Each must be looked up in the layout that
 * declares it.
 */
package app.res;

/**
 * Holds view resource ids the code reads, each taken from the generated R.
 */
public final class ViewIds {
    public static int airport_code = R.id.airport_code;
    public static int airport_name = R.id.airport_name;
    public static int backButton = R.id.backButton;
    public static int back_2fa_image = R.id.back_2fa_image;
    /**
     * The name differs from the resource: this reads R.id.booking.
     */
    public static int bookFlightTab = R.id.booking;
    public static int close_2fa_button = R.id.close_2fa_button;
    /**
     * continueButton and continue_button are different ids; a lookup with the wrong one finds no
     * view.
     */
    public static int continueButton = R.id.continueButton;
    public static int continue_button = R.id.continue_button;
    public static int continue_button_shadow = R.id.continue_button_shadow;
    public static int createAccountButton = R.id.createAccountButton;
    public static int departure_arrival_indicator = R.id.departure_arrival_indicator;
    /**
     * Four digit image ids, one for each PIN position, numbered 1 to 4.
     */
    public static int enter_pin_digit_iv1 = R.id.enter_pin_digit_iv1;
    public static int enter_pin_digit_iv2 = R.id.enter_pin_digit_iv2;
    public static int enter_pin_digit_iv3 = R.id.enter_pin_digit_iv3;
    public static int enter_pin_digit_iv4 = R.id.enter_pin_digit_iv4;
    public static int enter_pin_et = R.id.enter_pin_et;
    public static int enter_pin_images_layout = R.id.enter_pin_images_layout;
    public static int errorContainer = R.id.errorContainer;
    public static int errorText = R.id.errorText;
    public static int forgotPasswordButton = R.id.forgotPasswordButton;
    public static int helpText = R.id.helpText;
    public static int infoContainer = R.id.infoContainer;
    public static int infoText = R.id.infoText;
    public static int keyboardSpacer = R.id.keyboardSpacer;
    public static int loginLayout = R.id.loginLayout;
    public static int longTermCheckBox = R.id.longTermCheckBox;
    public static int myBookingsTab = R.id.myBookingsTab;
    public static int passwordInput = R.id.passwordInput;
    public static int passwordToggle = R.id.passwordToggle;
    public static int popup_root_layout = R.id.popup_root_layout;
    public static int scrollView = R.id.scrollView;
    public static int signInButton = R.id.signInButton;
    public static int termsText = R.id.termsText;
    public static int top_2fa_image = R.id.top_2fa_image;
    /**
     * The twofa_ ids sit in one group, with the two back/top images named with 2fa instead.
     */
    public static int twofa_content_group = R.id.twofa_content_group;
    public static int twofa_fragment_container = R.id.twofa_fragment_container;
    public static int twofa_header_text = R.id.twofa_header_text;
    public static int twofa_popup_dialog = R.id.twofa_popup_dialog;
    public static int twofa_progress_bar = R.id.twofa_progress_bar;
    public static int twofa_title_text = R.id.twofa_title_text;
    public static int twofa_top_container = R.id.twofa_top_container;
    public static int use_pin_button = R.id.use_pin_button;
    public static int usernameInput = R.id.usernameInput;
}
