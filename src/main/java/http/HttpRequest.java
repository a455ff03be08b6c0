/*
 * Holds one queued HTTP call: a url parsed once at construction, plus a method code, payload,
 * extra data, priority and headers. These are set afterwards through setters and read back through
 * getters; priority stays 0 until set.
 */
package http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import exceptions.RequestException;

/** A request queued on analytics.core.HttpManager: method 1 = GET, 2 = POST. */
public class HttpRequest {
    private final URL url;
    private int method = 1;
    private String payload;
    private String extraData;
    private int priority;
    private final Map<String, String> headers = new LinkedHashMap<>();

    /**
     * The url is parsed here, so a malformed url fails at construction rather than when sent, as a
     * RequestException that carries only the parser's message.
     */
    public HttpRequest(String url) throws RequestException {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new RequestException(e.getMessage());
        }
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public URL getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public String getPayload() {
        return payload;
    }

    public String getExtraData() {
        return extraData;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns the map itself, so headers changed through it reach this request; a repeated name
     * keeps its first position and takes the last value.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
