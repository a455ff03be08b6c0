/*
 * Holds an error reply: a numeric code, a message and an array of extra data strings.
 */
package com.jalvalor.android.data;

public class AegeanAPIError {

    public int errorCode;

    public String errorMessage;

    public String[] errorData;

}
