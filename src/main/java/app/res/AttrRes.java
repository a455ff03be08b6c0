/*
 * Exposes attribute ids. a reads customTextInputLayoutStyle, and c reads the same id as
 * state_error.
 */
package app.res;

/**
 * Holds attribute resource ids the code reads, each taken from the generated R.
 */
public final class AttrRes {
    public static int a = R.attr.customTextInputLayoutStyle;
    public static int c = R.attr.state_error;
    public static int fontFamily = R.attr.fontFamily;
    public static int state_error = R.attr.state_error;
}
