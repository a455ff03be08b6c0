/*
 * Holds one resource id in a static field that is not final, so it can be reassigned.
 */
package app.work;

public final class ResourceIds {
  public static int fastScrollStyleResId = 2131034120;
}
