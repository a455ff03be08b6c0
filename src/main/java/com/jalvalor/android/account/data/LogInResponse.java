/*
 * Plain data holder for a login reply: public fields for the login result, error details, a
 * message, the token and the user's contact and member details, with no behaviour of its own.
 */
package com.jalvalor.android.account.data;

import java.util.ArrayList;

public class LogInResponse {
    public String email;
    public int errorCode;
    public ArrayList<String> errorData;
    public String errorMessage;
    public String frequentFlyerId;
    public Boolean loginResult;
    public String message;
    public String mobileNumber;
    public String otpPreferredMethod;
    public String token;
    public String username;
}
