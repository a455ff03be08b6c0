/*
 * Holds three non-final static int fields set to hexadecimal literals, which callers read
 * directly.
 */
package app.res;

public final class AttrResourceIds {
    public static int attrIconId = 0x7f130003;
    public static int attrLabelId = 0x7f130004;
    public static int attrColorId = 0x7f130005;
}
