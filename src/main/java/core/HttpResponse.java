/*
 * Mutable holder for the outcome of an HTTP request: status code, URL, response payload and error
 * message. Request handlers such as MessageCenterBadgeRequest read the status code and URL from
 * it. An unset status code reads as 0, and the unset strings read as null.
 */
package core;

/**
 * This class holds the information related to response.
 *
 */
public class HttpResponse {
    private int statusCode;
    private String url;
    private String payload;
    private String errorMessage;

    public String getPayload() {
        return payload;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
