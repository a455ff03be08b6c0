/*
 * Holds one non-final static int field set to a hexadecimal literal, which callers read directly.
 */
package app.res;

public final class IntegerResourceIds {
    public static int maxItemsIntegerId = 0x7f140007;
}
