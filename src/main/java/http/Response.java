/*
 * Result of one RequestBuilder request: status code, body and the exception that ended it, each
 * fixed by the constructor and only read afterwards.
 */
package http;

/** Response to a RequestBuilder request; the error is null on a 2xx status. */
public class Response {
    private final int statusCode;
    private final String body;
    private final Exception error;

    public Response(int statusCode, String body, Exception error) {
        this.statusCode = statusCode;
        this.body = body;
        this.error = error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Exception getError() {
        return error;
    }
}
