/*
 * Lazily creates one shared dispatcher that turns a parameter map into an HTTP request through the
 * inherited sendRequest and passes each response to every registered RegistrationCallback.
 * prepareRequest takes the URL from SdkConfigManager for the request type, defaults to a
 * form-encoded POST, and for email and push conversions moves the payload into the query string.
 * The listener list is created in the private constructor, so listeners can be added as soon as
 * getInstance returns.
 */
package com.evdenor.manager;

import android.content.Context;

import core.HttpResponse;
import core.PushLogger;
import core.ServerRequestType;
import core.UrlBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * RequestDispatcher sends engagement tracking requests and reports
 * the responses to the registered listeners.
 *
 */
class RequestDispatcher extends BaseRequestManager {

    private static RequestDispatcher instance;

    private List<RegistrationCallback> listeners;

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static RequestDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new RequestDispatcher(context);
        }
        return instance;
    }

    /**
     * Get track engagement url
     *
     * @return Url String
     */
    private String getUrl(ServerRequestType type) {
        return SdkConfigManager.INSTANCE.buildRequestUrl(type);
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (response == null) {
            return;
        }

        PushLogger.debug(UrlBuilder.appendUrl(response, new StringBuilder("[PIOEngagement] Response received for engagement - Response: ")));
        if (listeners != null) {
            for (RegistrationCallback listener : listeners) {

                // The status is checked for each listener; only 200 and 202 count as success, and
                // every other code, 201 included, goes to onFailure.
                if (response.getStatusCode() == 200 || response.getStatusCode() == 202) {
                    PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIOEngReqM oS ")));
                    listener.onSuccess(response);
                } else {
                    PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIOEngReqM oF ")));
                    PushLogger.debug(UrlBuilder.appendUrl(response, new StringBuilder("[PIOEngagement] Engagement Not Reported. Error: ")));
                    listener.onFailure(response);
                }
            }
        }
    }

    @Override
    public void onResult(boolean engagementReportedSuccessfully) {

    }

    /**
     * Registers a listener that gets fired after receiving an engagement response
     *
     * @param listener - {@link RegistrationCallback}
     */
    public void addListener(RegistrationCallback listener) {

        if (listeners == null) {
            PushLogger.verbose("PIOEngReqM rCL call init first");
        } else {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Builds the engagement request and sends it.
     *
     * @param params  - Request's parameters
     * @param type - {@link ServerRequestType}
     */
    public void prepareRequest(Map<String, String> params, ServerRequestType type) {

        if (params == null) {
            PushLogger.verbose("PIOEngReqM sR request params unavailable");
            return;
        }

        String httpRequestUrl = getUrl(type);
        params.put("httpRequestContentType", "application/x-www-form-urlencoded");
        params.put("httpRequestType", "POST");

        // The payload is read here so the log line below shows it for every type; for other types
        // it stays in the map and is sent as a parameter.
        String intentParams = params.get("payload");
        // An email conversion becomes a GET with the payload after "?", so a payload "a=1" yields
        // url + "?a=1", while the form content type stays set.
        if (type == ServerRequestType.TYPE_EMAIL_CONVERSION) {
            intentParams = params.get("payload");
            httpRequestUrl += "?" + intentParams;
            params.remove("payload");

            params.put("httpRequestType", "GET");
        } else if (type == ServerRequestType.TYPE_PUSH_CONVERSION) {
            // Don't pass payload as a param in api call
            // pass it as query string with url
            intentParams = params.remove("payload");
            // Unlike the email case, the request type remains POST.
            httpRequestUrl += "?" + intentParams;

            // No content type is set for this request
            params.remove("httpRequestContentType");
        }

        // The caller's map is changed in place, so it loses the payload for conversions and gains
        // these request keys.
        params.put("httpRequestUrl", httpRequestUrl);
        PushLogger.debug("[PIOEngagement] Engagement tracking URL: " + httpRequestUrl + ", parameters: " + intentParams);

        sendRequest(params);
    }

    private RequestDispatcher(Context context) {
        super();
        super.init(context);

        // The CopyOnWriteArrayList lets onResponse iterate while other threads add listeners.
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
    }
}
