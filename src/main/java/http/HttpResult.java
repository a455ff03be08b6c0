/*
 * Carries the outcome of one HttpRequest as a status code, body and error message. All three are
 * fixed by the constructor and only read afterwards, and nothing here checks them for null.
 */
package http;

/**
 * Result of an HttpRequest. The request's extra data comes back as the error message: the push
 * SDK reads its correlation key from there.
 */
public class HttpResult {
    private final int statusCode;
    private final String body;
    private final String errorMessage;

    public HttpResult(int statusCode, String body, String errorMessage) {
        this.statusCode = statusCode;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
