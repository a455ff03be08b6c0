package core;

/**
 * CONTEXT_NULL, MISSING_CONFIG_FILENAME,
 * FILE_UNREADABLE, INVALID_APIKEY,
 * and INVALID_ACCOUNT_TOKEN
 */
public enum SdkError {

    /**
     * Each constant carries a fixed message, set once by the constructor and returned unchanged by
     * getMessage.
     */
    CONTEXT_NULL("Context is null"),
    MISSING_CONFIG_FILENAME("configFileName is required"),
    FILE_UNREADABLE("unable to read config file"),
    INVALID_APIKEY("Unable to configure the SDK, kindly provide the correct API Key value"),
    INVALID_ACCOUNT_TOKEN("Unable to configure the SDK, kindly provide the correct Account Token value");

    private String message;

    SdkError(String msg) {
        this.message = msg;
    }

    /**
     * Returns a message describing the error.
     * @return message
     */
    public String getMessage() {
        return message;
    }
}
