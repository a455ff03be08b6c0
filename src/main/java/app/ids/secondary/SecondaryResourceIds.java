/*
 * Holds one public, reassignable static int resource identifier.
 */
package app.ids.secondary;

public final class SecondaryResourceIds {
    public static int resourceId = 2131428729;
}
