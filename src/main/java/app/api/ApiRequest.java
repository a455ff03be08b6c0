/*
 * Subclasses must give a Uri. getBody returns null unless overridden.
 */
package app.api;

import android.net.Uri;

public abstract class ApiRequest {
    public abstract Uri getUri();

    public String getBody() {
        return null;
    }
}
