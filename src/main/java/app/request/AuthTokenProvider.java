/*
 * Declares how an auth token is obtained, with or without an Android Context, and how a token
 * string is validated.
 */
package app.request;

import android.content.Context;

public interface AuthTokenProvider {
    String getToken();

    String getTokenFor(Context context);

    boolean isValidToken(String str);
}
