/*
 * Exposes the style ids of the booking reference and primary button text appearances.
 */
package app.res;

/**
 * Holds style resource ids the code reads, each taken from the generated R.
 */
public final class Styleables {
    public static int TextAppearance_BookingReference = R.style.TextAppearance_BookingReference;
    public static int TextAppearance_PrimaryButton = R.style.TextAppearance_PrimaryButton;
}
