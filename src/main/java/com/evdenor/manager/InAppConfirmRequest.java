package com.evdenor.manager;

import android.text.TextUtils;

import core.HttpResponse;
import core.PushLogger;
import core.UrlBuilder;
import util.StringUtils;

import java.util.HashMap;

/**
 * Sends confirm delivery requests for in-app messages and reports the result to a listener.
 */
public class InAppConfirmRequest extends BaseRequestManager {

    /**
     * Listener to return response.
     */
    private RegistrationCallback responseListener;


    /**
     * Notifies the status of a request.
     *
     * @param status  {@code true} indicates that request was a success, {@code false} otherwise
     * @param url     Confirm Delivery URL
     * @param payload Payload received from server
     * @param msg     Message to map for failure scenario
     */
    private void notifyListener(final boolean status, final String url, final String payload, final String msg) {
        // Without a listener, results are dropped silently.
        if (responseListener != null) {
            final HttpResponse response = new HttpResponse();
            response.setUrl(url);
            response.setPayload(payload);
            response.setErrorMessage(msg);
            if (status) {
                // Success and failure both carry the same three fields. On success the URL is
                // passed as null by onResponse.
                responseListener.onSuccess(response);
            }
            else {
                responseListener.onFailure(response);
            }
        }
    }

    @Override
    public void onResult(final boolean status) {
        // Do Nothing
    }

    @Override
    public void onResponse(final HttpResponse response) {
        // A null response is ignored, and the listener is not notified at all.
        if (response != null) {
            // Both 200 and 202 count as delivered. Any other code goes to onFailure with the
            // response URL.
            if (response.getStatusCode() == 200 || response.getStatusCode() == 202) {
                PushLogger.debug("PIONMReqM oS");
                notifyListener(true, null, response.getPayload(), null);
            }
            else {
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIONMReqM oF ")));
                notifyListener(false, response.getUrl(), response.getPayload(), null);
            }
        }
    }

    /**
     * Calculate confirm delivery URL for InApp Message Payload
     *
     * @param clientId App ID
     * @return URL for confirm delivery
     */
    public String getConfirmDeliveryUrl(final String clientId) {
        // An empty or null result makes sendConfirmDelivery report failure without sending
        // anything.
        String confirmUrl = SdkConfigManager.INSTANCE.buildConfirmDeliveryUrl(clientId);
        PushLogger.verbose(StringUtils.concat("PIONMReqM gRU ", confirmUrl));
        PushLogger.verbose(StringUtils.concat("[PIONotification] Confirm Delivery URL: ", confirmUrl));
        return confirmUrl;
    }

    public void setListener(final RegistrationCallback listener) {
        this.responseListener = listener;
    }

    /**
     * Method to send confirm delivery for Inapp message with payload.
     *
     * @param appId   App ID used to build the confirm delivery URL
     * @param payload In-app Message payload as String
     */
    public void sendConfirmDelivery(String appId, String payload) {
        String url = getConfirmDeliveryUrl(appId);
        if (!TextUtils.isEmpty(url)) {

            final HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("httpRequestUrl", url);
            // The extra data joins the app ID and payload with a pipe, for example "app1" and "{}"
            // give "app1|{}".
            requestParams.put("httpRequestExtraData", appId  + "|" + payload);
            requestParams.put("httpRequestContentType", "application/json");
            requestParams.put("httpRequestHeaderAccept", "application/json");
            requestParams.put("httpRequestType", "POST");
            requestParams.put("payload", payload);

            sendRequest(requestParams);
        }
        else {
            // The failure text is passed in the URL slot, and the payload and error message stay
            // null.
            notifyListener(false, "Confirm Delivery not supported", null, null);
            PushLogger.debug("[PIONotification] Unable to create URL for InApp message");
        }
    }

}
