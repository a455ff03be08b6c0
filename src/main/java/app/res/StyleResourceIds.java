/*
 * Holds two non-final static int fields set to hexadecimal literals, which callers read directly.
 */
package app.res;

public final class StyleResourceIds {
    public static int themeStyleId = 0x7f110006;
    public static int dialogStyleId = 0x7f110008;
}
