/*
 * Holds integer IDs as non-final static fields: first a block of hexadecimal literals paired by
 * name, each letter having a plain and a 0-suffixed field, then fields copied from members of R
 * when the class initializes. Nothing here computes anything; callers read the fields directly. No
 * field is final, so none is a compile-time constant. None can serve as a switch case label or an
 * annotation value, and any code can reassign one at runtime.
 */
package app.res;

public final class DimenResourceIds {
    /**
     * In every one of the 52 letter pairs, the 0-suffixed field holds the larger value; for
     * example, dimen_A is 0x7f0e009b and dimen_A0 is 0x7f0e00e1. Within each case, the values rise
     * with the letter, and all 104 literals are distinct.
     */
    public static int dimen_A = 0x7f0e009b;
    public static int dimen_A0 = 0x7f0e00e1;
    public static int dimen_B = 0x7f0e009c;
    public static int dimen_B0 = 0x7f0e00e3;
    public static int dimen_C = 0x7f0e009d;
    public static int dimen_C0 = 0x7f0e00e4;
    public static int dimen_D = 0x7f0e009e;
    public static int dimen_D0 = 0x7f0e00e5;
    public static int dimen_E = 0x7f0e009f;
    public static int dimen_E0 = 0x7f0e00e6;
    public static int dimen_F = 0x7f0e00a1;
    public static int dimen_F0 = 0x7f0e00e7;
    public static int dimen_G = 0x7f0e00a2;
    public static int dimen_G0 = 0x7f0e00e8;
    public static int dimen_H = 0x7f0e00a3;
    public static int dimen_H0 = 0x7f0e00e9;
    public static int dimen_I = 0x7f0e00a4;
    public static int dimen_I0 = 0x7f0e00ea;
    public static int dimen_J = 0x7f0e00a5;
    public static int dimen_J0 = 0x7f0e00eb;
    public static int dimen_K = 0x7f0e00a7;
    public static int dimen_K0 = 0x7f0e00ec;
    public static int dimen_L = 0x7f0e00a8;
    public static int dimen_L0 = 0x7f0e00ed;
    public static int dimen_M = 0x7f0e00aa;
    public static int dimen_M0 = 0x7f0e0125;
    public static int dimen_N = 0x7f0e00ac;
    public static int dimen_N0 = 0x7f0e0126;
    public static int dimen_O = 0x7f0e00ae;
    public static int dimen_O0 = 0x7f0e0127;
    public static int dimen_P = 0x7f0e00af;
    public static int dimen_P0 = 0x7f0e0128;
    public static int dimen_Q = 0x7f0e00b0;
    public static int dimen_Q0 = 0x7f0e012d;
    public static int dimen_R = 0x7f0e00b1;
    public static int dimen_R0 = 0x7f0e013b;
    public static int dimen_S = 0x7f0e00b2;
    public static int dimen_S0 = 0x7f0e0155;
    public static int dimen_T = 0x7f0e00b3;
    public static int dimen_T0 = 0x7f0e0156;
    public static int dimen_U = 0x7f0e00b4;
    public static int dimen_U0 = 0x7f0e0158;
    public static int dimen_V = 0x7f0e00b5;
    public static int dimen_V0 = 0x7f0e0159;
    public static int dimen_W = 0x7f0e00b6;
    public static int dimen_W0 = 0x7f0e015a;
    public static int dimen_X = 0x7f0e00b7;
    public static int dimen_X0 = 0x7f0e015b;
    public static int dimen_Y = 0x7f0e00b8;
    public static int dimen_Y0 = 0x7f0e015c;
    public static int dimen_Z = 0x7f0e00b9;
    public static int dimen_Z0 = 0x7f0e0160;
    /**
     * The lowercase plain fields start at 0x7f0e001c, below every uppercase field. dimen_z at
     * 0x7f0e009a is one less than dimen_A, and dimen_z0 at 0x7f0e00dd stays below dimen_A0 at
     * 0x7f0e00e1.
     */
    public static int dimen_a = 0x7f0e001c;
    public static int dimen_a0 = 0x7f0e00ba;
    public static int dimen_b = 0x7f0e001d;
    public static int dimen_b0 = 0x7f0e00bb;
    public static int dimen_c = 0x7f0e001e;
    public static int dimen_c0 = 0x7f0e00bc;
    public static int dimen_d = 0x7f0e001f;
    public static int dimen_d0 = 0x7f0e00bd;
    public static int dimen_e = 0x7f0e0020;
    public static int dimen_e0 = 0x7f0e00be;
    public static int dimen_f = 0x7f0e0021;
    public static int dimen_f0 = 0x7f0e00bf;
    public static int dimen_g = 0x7f0e0022;
    public static int dimen_g0 = 0x7f0e00c0;
    public static int dimen_h = 0x7f0e0023;
    public static int dimen_h0 = 0x7f0e00c1;
    public static int dimen_i = 0x7f0e0024;
    public static int dimen_i0 = 0x7f0e00c2;
    public static int dimen_j = 0x7f0e0025;
    public static int dimen_j0 = 0x7f0e00c3;
    public static int dimen_k = 0x7f0e0026;
    public static int dimen_k0 = 0x7f0e00c5;
    public static int dimen_l = 0x7f0e0027;
    public static int dimen_l0 = 0x7f0e00c6;
    public static int dimen_m = 0x7f0e006c;
    public static int dimen_m0 = 0x7f0e00c7;
    public static int dimen_n = 0x7f0e0072;
    public static int dimen_n0 = 0x7f0e00c8;
    public static int dimen_o = 0x7f0e0073;
    public static int dimen_o0 = 0x7f0e00c9;
    public static int dimen_p = 0x7f0e0075;
    public static int dimen_p0 = 0x7f0e00ca;
    public static int dimen_q = 0x7f0e0076;
    public static int dimen_q0 = 0x7f0e00cb;
    public static int dimen_r = 0x7f0e0078;
    public static int dimen_r0 = 0x7f0e00cd;
    public static int dimen_s = 0x7f0e007a;
    public static int dimen_s0 = 0x7f0e00ce;
    public static int dimen_t = 0x7f0e0091;
    public static int dimen_t0 = 0x7f0e00d0;
    public static int dimen_u = 0x7f0e0092;
    public static int dimen_u0 = 0x7f0e00d2;
    public static int dimen_v = 0x7f0e0094;
    public static int dimen_v0 = 0x7f0e00d4;
    public static int dimen_w = 0x7f0e0095;
    public static int dimen_w0 = 0x7f0e00d6;
    public static int dimen_x = 0x7f0e0096;
    public static int dimen_x0 = 0x7f0e00d7;
    public static int dimen_y = 0x7f0e0098;
    public static int dimen_y0 = 0x7f0e00dc;
    public static int dimen_z = 0x7f0e009a;
    public static int dimen_z0 = 0x7f0e00dd;

    /**
     * From here on, each field takes its value from a field of R rather than a literal. The copy
     * is made once, in textual order, when this class initializes, so each field holds whatever R
     * held at that moment. Reassigning one of these fields later changes only this copy.
     */
    public static int SETTINGS_LAYOUT = R.layout.settings_layout;
    /**
     * Z, a0, b0 and c0 are separate fields from the dimen_-prefixed ones above despite the shared
     * letters, so dimen_a0 and a0 hold unrelated values.
     */
    public static int Z = R.layout.notification_detail;
    public static int a0 = R.layout.notification_action_first;
    public static int b0 = R.layout.notification_action;
    /**
     * This is the only field in the block read from R.dimen; every other field here is read from
     * R.layout.
     */
    public static int booking_top_padding = R.dimen.booking_top_padding;
    public static int c0 = R.layout.notification_detail_row;
    public static int change_pin_fragment = R.layout.change_pin_fragment;
    public static int dialogView = R.layout.dialog_view;
    public static int fragmentAirportSearch = R.layout.fragment_airport_search;
    public static int fragmentWebView = R.layout.fragment_web_view;
    public static int fragment_apple_sign_in = R.layout.fragment_apple_sign_in;
    public static int fragment_choose_currency = R.layout.fragment_choose_currency;
    public static int fragment_date_picker = R.layout.fragment_date_picker;
    public static int fragment_fingerprint_settings = R.layout.fragment_fingerprint_settings;
    public static int fragment_itinerary = R.layout.fragment_itinerary;
    public static int fragment_login = R.layout.fragment_login;
    public static int fragment_more = R.layout.fragment_more;
    public static int fragment_nag_screen = R.layout.fragment_nag_screen;
    public static int introLayout = R.layout.intro_layout;
    public static int introPageLayout = R.layout.intro_page_layout;
    public static int itemAirport = R.layout.item_airport;
    public static int itemAirportHeader = R.layout.item_airport_header;
    public static int item_itinerary_segment = R.layout.item_itinerary_segment;
    public static int killSwitchView = R.layout.kill_switch_view;
    public static int more_group_activity = R.layout.more_group_activity;
    public static int more_menu_item = R.layout.more_menu_item;
    public static int more_menu_social = R.layout.more_menu_social;
    public static int more_menu_tiles = R.layout.more_menu_tiles;
    public static int sWebViewLayout = R.layout.s_web_view_layout;
    public static int teaserItem = R.layout.teaser_item;
    public static int two_fa_pop_up_dialog = R.layout.two_fa_pop_up_dialog;
    public static int yellow_warning_message_view = R.layout.yellow_warning_message_view;
}
