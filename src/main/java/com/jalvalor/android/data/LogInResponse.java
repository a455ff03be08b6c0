/*
 * Holds a log-in reply: a token, the frequent-flyer id and a message.
 */
package com.jalvalor.android.data;

public class LogInResponse {

    public String token;

    public String frequentFlyerId;

    public String message;

}
