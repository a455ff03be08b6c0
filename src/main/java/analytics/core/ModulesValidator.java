/*
 * Accepts any non-null value without a space character, so a list must be written without spaces
 * after its commas.
 */
package analytics.core;

/** Validator of ora_dc_modules: a comma-separated list of module names, possibly empty. */
class ModulesValidator extends Validator {
    @Override
    public boolean isValid(String token) {
        return token != null && !token.contains(" ");
    }
}
