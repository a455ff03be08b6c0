package com.evdenor.manager;

import android.text.TextUtils;

import core.HttpResponse;
import core.PushLogger;
import core.UrlBuilder;

import java.util.HashMap;

/**
 * Requests form links and reports the result to a {@link ModulesValidator}.
 *
 */
class FormLinkRequest extends BaseRequestManager {

    private boolean requesting;

    private ModulesValidator listener;

    private String formLink;

    /**
     * Notify the listener about the form link request result
     *
     * @param isSuccess - request result
     * @param formLink  - url to open
     * @param eventKey  - not used
     * @param errorMsg  - data passed on to the listener
     */
    private void notifyListener(boolean isSuccess, String formLink, String eventKey, String errorMsg) {
        // Without a listener the result is dropped. The response passed on is built here and
        // carries only the url.
        if (listener != null) {
            HttpResponse response = new HttpResponse();
            response.setUrl(formLink);

            if (isSuccess) {
                listener.onSuccess(response, errorMsg);
            } else {
                listener.onFailure(response, errorMsg);
            }
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        PushLogger.debug(UrlBuilder.appendUrl(response, new StringBuilder("PIOFCRM oR FormLink response ::")));
        requesting = false;

        String errorMsg = response.getErrorMessage();

        // Only 200 and 202 count as success; on success the response url is handed to the listener
        // as the form link.
        if (response.getStatusCode() == 200 || response.getStatusCode() == 202) {
            PushLogger.debug("PIOIAMReqM oS IAM Received Successfully");
            formLink = response.getUrl();
            notifyListener(true, formLink, null, errorMsg);
        } else {
            PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIOIAMReqM oF ")));
            notifyListener(false, null, response.getUrl(), errorMsg);
        }
    }

    @Override
    public void onResult(boolean downloadComplete) {

    }

    /**
     * Sends a GET request for the given form link, or reports failure if it is empty.
     *
     */
    public synchronized void requestFormLink(String intentData, String deviceToken) {

        if (!TextUtils.isEmpty(intentData)) {
            HashMap<String, String> props = new HashMap<String, String>();
            props.put("httpRequestUrl", intentData);
            props.put("httpRequestType", "GET");
            // The device token travels with the request as extra data.
            props.put("httpRequestExtraData", deviceToken);

            sendRequest(props);
        } else {
            notifyListener(false, null, "Form link is invalid", deviceToken);
        }
    }

    /**
     * Set listener to receive callback on success or failure
     *
     * @param listener - {@link ModulesValidator}
     */
    public void setListener(ModulesValidator listener) {
        // Only one listener is kept; setting another replaces it, and null stops notifications.
        this.listener = listener;
    }

    /**
     * Constructor
     */
    public FormLinkRequest() {

    }
}
