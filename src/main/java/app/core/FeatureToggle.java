/*
 * Reports the toggle as on; isEnabled returns true on every call.
 */
package app.core;

public class FeatureToggle {
  public static boolean isEnabled() {
    boolean enabled = true;
    return enabled;
  }
}
