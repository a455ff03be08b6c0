/*
 * Re-declares getBody abstract, so form requests cannot inherit the null body.
 */
package app.api;

public abstract class ApiFormRequest extends ApiRequest {
    @Override
    public abstract String getBody();
}
