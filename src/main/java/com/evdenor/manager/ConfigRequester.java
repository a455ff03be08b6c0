/*
 * Sends a GET request for the SDK configuration to the config URL from SdkConfigManager and
 * reports the result to one RegistrationCallback. sendRequest builds the request map and keeps a
 * copy in params. onResult sends that copy again while it is non-empty. onResponse clears it and
 * reports 200 or 202 as success and any other status as failure.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import core.HttpResponse;
import core.PushLogger;
import core.ServerRequestType;
import core.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

final class ConfigRequester extends BaseRequestManager {
    private static ConfigRequester instance;
    private RegistrationCallback callback;
    /**
     * Holds the last request map sent, kept until a non-null response arrives so onResult can send
     * it again.
     */
    private Map<String, String> params = new HashMap<>();

    public static ConfigRequester getInstance() {
        // The instance is created on the first call and reused by every later call.
        if (instance == null) {
            instance = new ConfigRequester();
        }

        return instance;
    }

    private ConfigRequester() {}

    /**
     * Notify callback of request result.
     * @param isSuccess pass <code>true</code> if the config request
     *                  was successful else <code>false</code>
     * @param response the server response
     */
    private void notifyCallback(boolean isSuccess, HttpResponse response) {
        if (callback != null) {
            if (isSuccess) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(response);
            }
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void onResult(boolean success) {
        // Nothing is resent after onResponse has cleared params, or before any request was made.
        if (params != null && !params.isEmpty()) {
            sendRequest(params);
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        // A null response is ignored, which leaves params in place for the next onResult.
        if (response != null) {
            params.clear();

            // Only 200 and 202 count as success, so a status such as 204 or 404 goes to onFailure.
            if (response.getStatusCode() == 202 || response.getStatusCode() == 200) {
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIOConfReqM oS ")));
                notifyCallback(true, response);
            } else {
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIOConfReqM oF ")));
                notifyCallback(false, response);
            }
        }
    }

    /**
     * Sets the callback for request result.
     * @param callback an object that is capable of handling the result
     */
    public void setCallback(RegistrationCallback callback) {
        this.callback = callback;
    }

    /**
     * Send the config request to the server; both values are joined
     * into the request's extra data.
     */
    public void sendRequest(String url, String extraData) {
        String requestUrl = getConfigUrl();
        // With no config URL nothing is sent, and params keeps any earlier request.
        if (TextUtils.isEmpty(requestUrl)) {
            PushLogger.verbose("PIOConfReqM sR request url is empty");
            return;
        }

        Map<String, String> data = new HashMap<>();
        data.put("httpRequestUrl", requestUrl);
        data.put("httpRequestHeaderAccept", "application/json");
        data.put("httpRequestType", "GET");
        // This is plain string concatenation: "a" and "b" give "ab", and a null argument appears
        // as the text "null".
        data.put("httpRequestExtraData", url + extraData);

        if (params != null) {
            params.clear();
        }

        // params is its own copy, so later changes to data do not reach it.
        params = new HashMap<>(data);

        sendRequest(data);
    }

    public String getConfigUrl() {
        SdkConfigManager configManager = SdkConfigManager.INSTANCE;
        return configManager.buildRequestUrl(ServerRequestType.TYPE_CONFIG);
    }
}
