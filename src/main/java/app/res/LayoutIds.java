/*
 * Exposes three layout ids, each field named exactly as its resource in R.layout.
 */
package app.res;

/**
 * Holds layout resource ids the code reads, each taken from the generated R.
 */
public final class LayoutIds {
    public static int airport_picker_widget = R.layout.airport_picker_widget;
    public static int custom_pin_view = R.layout.custom_pin_view;
    public static int fragment_two_factor_auth = R.layout.fragment_two_factor_auth;
}
