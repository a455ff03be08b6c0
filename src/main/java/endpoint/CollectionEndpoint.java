/*
 * An endpoint with a fixed retry count of 2. It holds a base url and a suffix, and its collection
 * url is set afterwards.
 */
package endpoint;

import java.net.URL;

/** One entry of ora_dc_end_point_config: collection url plus account guid (the url suffix). */
public class CollectionEndpoint extends EndpointConfig {
    private final String baseUrl;
    private final String suffix;

    public CollectionEndpoint(String baseUrl, String suffix) {
        super(2);
        this.baseUrl = baseUrl;
        this.suffix = suffix;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setCollectionUrl(URL url) {
        // getUrl returns null until this is called.
        this.url = url;
    }
}
