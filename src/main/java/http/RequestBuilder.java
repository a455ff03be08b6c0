/*
 * Describes one POST whose url and body are fixed at construction. Retry count, compression flag,
 * timeout and headers are set before the request is handed on, and all are read back through
 * getters.
 */
package http;

import java.util.LinkedHashMap;
import java.util.Map;

/** A POST of a body to a url, optionally gzip-compressed, retried on failure. */
public class RequestBuilder {
    private final String url;
    private final String body;
    /**
     * Until their setters run, the retry count is 0, compression is off and the timeout is 0.
     */
    private int retryCount;
    private boolean compressed;
    private int timeout;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public RequestBuilder(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns the live map, so a header added through it becomes part of this request; a repeated
     * name replaces the earlier value but keeps its first position.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
