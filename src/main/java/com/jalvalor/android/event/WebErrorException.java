package com.jalvalor.android.event;

import java.io.IOException;

/**
 * Exception holding errors received from web services
 */
public class WebErrorException extends IOException {

    /**
     * Creates a new WebErrorException with the specified error message
     *
     * @param message
     *            the error message
     */
    public WebErrorException(String message) {
        // As an IOException, it is caught by callers that already handle network I/O failures.
        super(message);
    }
}
