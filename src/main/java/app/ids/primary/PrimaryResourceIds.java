/*
 * Holds one public, reassignable static int resource identifier.
 */
package app.ids.primary;

public final class PrimaryResourceIds {
    public static int resourceId = 2131427644;
}
