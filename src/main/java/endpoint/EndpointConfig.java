/*
 * Pairs a send url with a retry count. The count is fixed at construction, while the url is left
 * for subclasses to set.
 */
package endpoint;

import java.net.URL;

/** Where a batch of analytics events is sent, and how often a send is tried. */
public class EndpointConfig {
    protected URL url;
    private final int retryCount;

    public EndpointConfig(int retryCount) {
        this.retryCount = retryCount;
    }

    public URL getUrl() {
        return url;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
