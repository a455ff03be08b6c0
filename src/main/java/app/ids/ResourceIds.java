/*
 * Holds one resource identifier in a public mutable static field, set when the class loads.
 */
package app.ids;

public final class ResourceIds {
    public static int resourceId;

    static {
        resourceId = 2131428727;
    }
}
