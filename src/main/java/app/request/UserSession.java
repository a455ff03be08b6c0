/*
 * Extends AuthTokenProvider with read-only session attributes, a map of extras, a setter for the
 * source and an active check.
 */
package app.request;

import java.util.Map;

public interface UserSession extends AuthTokenProvider {
    double getWeight();

    String getLabel();

    String getKey();

    int getCount();

    Map getExtras();

    void setSource(String str);

    boolean isActive();
}
