/*
 * The base rule for settings, under which any non-null value passes.
 */
package analytics.core;

/** Accepts a configuration value; settings override isValid for their own rule. */
class Validator {
    public boolean isValid(String token) {
        return token != null;
    }
}
