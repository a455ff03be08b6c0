/*
 * Enumerates response failures, each with a fixed message. setDetail stores its detail on the
 * shared enum constant itself, so the value is seen wherever that constant is used.
 */
package core;

/**
 *Constants for error codes.
 *
 */
public enum ResponseError {

    /*
    * Error message codes for response errors
    */
    ERROR_EMPTY_RESPONSE("Empty Response Payload"),
    ERROR_INVALID_PAYLOAD("Invalid Response Payload"),
    ERROR_INVALID_URL("Invalid Url"),
    ERROR_INVALID_RESPONSE_STATUS("Invalid Server Response"),
    ERROR_MAX_RETRY_COUNT_REACHED("Request timeout due to max no. of retries reached.");


    private String message;

    public void setDetail(String detail) {
        this.detail = detail;
    }

    private String detail;

    ResponseError(String msg) {
        this.message = msg;
    }

}
