/*
 * Fetches in-app messages with at most one GET request outstanding and reports the outcome to an
 * optional RegistrationCallback. fetchMessages builds the URL through SdkConfigManager, sets
 * requestInProgress, and passes the URL, Accept header and method to sendRequest. onResponse later
 * clears the flag and forwards the status result to the listener. Calls to fetchMessages made
 * while a request is outstanding are dropped, not queued.
 */
package com.evdenor.manager;

import android.text.TextUtils;

import core.HttpResponse;
import core.PushLogger;
import core.ServerRequestType;
import core.UrlBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

class InAppMessageRequest extends BaseRequestManager {

    /**
     * Set just before a request is sent and cleared only when onResponse receives a non-null
     * response.
     */
    private boolean requestInProgress;
    private String lastMessageId;
    private RegistrationCallback listener;

    /**
     * Wraps url and payload in a new HttpResponse for the listener, and the success flag picks
     * onSuccess or onFailure. Nothing is called when no listener has been set.
     */
    private void notifyListener(boolean success, String url,
                                String errorMessage, String resp) {
        if (listener != null) {
            HttpResponse httpResponse = new HttpResponse();
            httpResponse.setUrl(url);
            httpResponse.setPayload(resp);
            if (success) {
                listener.onSuccess(httpResponse);
            } else {
                listener.onFailure(httpResponse);
            }
        }
    }

    @Override
    public void onResult(boolean success) {
    }

    @Override
    public void onResponse(HttpResponse response) {
        String method = "PIOIAMReqM ";

        if (response != null) {
            requestInProgress = false;
            // Both 200 and 202 count as success; every other status, including other 2xx codes
            // such as 204, goes to onFailure.
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK ||
                    response.getStatusCode() == HttpURLConnection.HTTP_ACCEPTED) {

                PushLogger.debug(method + "oS IAM Received Successfully");

                lastMessageId = response.getUrl();

                notifyListener(true, response.getUrl(), null, response.getPayload());

            } else {
                PushLogger.verbose(UrlBuilder.appendUrl(response,
                        new StringBuilder(method).append("oF ")));

                notifyListener(false, null, response.getUrl(), response.getPayload());
            }
        }
    }

    public void fetchMessages() {
        if (requestInProgress) {
            PushLogger.verbose("PIOIAMMReqM fIAMM Request already in progress... ignoring the new request");
            PushLogger.debug("[PIOInApp] Not fetching In-App messages. " +
                    "Error: Previous request is in progress.");
            return;
        }

        String fetchUrl = buildFetchUrl();

        if (!TextUtils.isEmpty(fetchUrl)) {
            requestInProgress = true;

            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("httpRequestUrl", fetchUrl);
            urlParams.put("httpRequestHeaderAccept", "application/json");
            urlParams.put("httpRequestType", "GET");

            sendRequest(urlParams);
        } else {
            // An empty URL from SdkConfigManager fails at once through the listener, without ever
            // setting requestInProgress.
            notifyListener(false, null, "IAM Fetch not supported", null);
            PushLogger.debug("[PIOInApp] Unable to create URL for InApp message");
        }
    }

    public String buildFetchUrl() {
        String method = "PIOIAMReqM gRU ";

        String inAppUrl = SdkConfigManager.INSTANCE.buildInAppUrl(context, ServerRequestType.TYPE_INAPP_MSG);
        PushLogger.verbose(method + inAppUrl);
        PushLogger.verbose("[PIOInApp] Fetch In-App messages, URL: " + inAppUrl);

        return inAppUrl;
    }

    public void setListener(RegistrationCallback listener) {
        this.listener = listener;
    }

    public InAppMessageRequest() {
    }
}
