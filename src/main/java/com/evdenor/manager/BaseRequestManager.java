/*
 * Abstract base that turns a string-keyed parameter map into either an HTTP request queued on
 * HttpManager or an analytics Event2, and reports results through onResponse, which subclasses
 * implement from ResponseCallback. init must run first: it stores the Context used by the
 * connectivity check and by DataCollector, and registers the instance with NetworkMonitor so
 * onResult receives connectivity changes. sendRequest validates the map, builds the request with
 * buildHttpRequest and enqueues it, and the HTTP callback wraps the result into an HttpResponse.
 * Missing connectivity and an unavailable core library are reported as responses with negative
 * status codes, while validation failures are only logged and produce no response.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import analytics.core.DataCollector;
import analytics.core.Event2;
import analytics.core.HttpManager;
import core.BooleanListener;
import core.HttpResponse;
import core.PushLogger;
import exceptions.RequestException;
import http.HttpCallback;
import http.HttpRequest;
import http.HttpResult;

import java.util.Map;

/**
 * BaseRequestManager
 * <p/>
 * This is base class responsible to make request and receive
 * results on completion of request.
 */
public abstract class BaseRequestManager implements ResponseCallback, BooleanListener
{
    /**
     * Set once by init and null until then.
     */
    protected Context context;

    /**
     * Copies every map entry into a new Event2. A null or empty map yields null, which reportEvent
     * turns into a -1 response.
     */
    private Event2 buildEvent(Map<String, String> params)
    {
        if (params == null || params.isEmpty()) {
            return null;
        }

        Event2 event = new Event2();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            event.setParam(entry.getKey(), entry.getValue());
        }

        return event;
    }

    /**
     * Returns null when the URL is empty or rejected by the HttpRequest constructor, or when the
     * type is missing or is neither GET nor POST (case-insensitive). The optional payload,
     * Content-Type, Accept, User-Agent and extra data are set only when non-empty. For example,
     * type "post" with a valid URL and no other keys gives method 2, priority 2 and no headers.
     */
    private HttpRequest buildHttpRequest(Map<String, String> params)
    {
        //Url
        String endpoint = params.get("httpRequestUrl");

        if (TextUtils.isEmpty(endpoint)) {
            PushLogger.verbose("PIOReqM oRFRP Request url missing");
            return null;
        }

        HttpRequest httpRequest;

        try {
            httpRequest = new HttpRequest(endpoint);
        }
        catch (RequestException e) {
            PushLogger.verbose("PIOReqM oRFRP " + e.getMessage());
            return null;
        }

        //Request type
        String requestType = params.get("httpRequestType");

        if (TextUtils.isEmpty(requestType)) {
            PushLogger.verbose("PIOReqM oRFRP Request type missing");
            return null;
        }

        if (requestType.equalsIgnoreCase("GET")) {
            httpRequest.setMethod(1);
        }
        else if (requestType.equalsIgnoreCase("POST")) {
            httpRequest.setMethod(2);
        }
        else {
            PushLogger.verbose("PIOReqM oRFRP Unknown request type: " + requestType);
            return null;
        }

        //Payload
        String payload = params.get("payload");

        if (!TextUtils.isEmpty(payload)) {
            httpRequest.setPayload(payload);
        }

        //Custom Headers
        //Request Content Type
        String requestContentType = params.get("httpRequestContentType");

        if (!TextUtils.isEmpty(requestContentType)) {
            httpRequest.addHeader("Content-Type", requestContentType);
        }

        //Request Accept
        String requestAccept = params.get("httpRequestHeaderAccept");

        if (!TextUtils.isEmpty(requestAccept)) {
            httpRequest.addHeader("Accept", requestAccept);
        }

        //User Agent request header
        String userAgent = params.get("httpUserAgent");

        if (!TextUtils.isEmpty(userAgent)) {
            httpRequest.addHeader("User-Agent", userAgent);
        }

        //Extra Data
        String extraData = params.get("httpRequestExtraData");

        if (!TextUtils.isEmpty(extraData)) {
            httpRequest.setExtraData(extraData);
        }

        httpRequest.setPriority(2);
        return httpRequest;
    }

    /**
     * Only the first call has any effect, so the NetworkMonitor listener is registered once per
     * instance and later contexts are ignored.
     */
    public void init(Context context)
    {
        if (this.context == null) {
            this.context = context;
            NetworkMonitor networkMonitor = NetworkMonitor.INSTANCE;
            networkMonitor.setContext(context);
            networkMonitor.addListener(this);
        }
    }

    /**
     * The lock is held only while checking and enqueueing, because the queued request's callback
     * calls onResponse later, outside this method. The method returns silently when the SDK is
     * disabled or params lacks httpRequestType or httpRequestUrl, and nothing is reported either
     * if buildHttpRequest rejects the map.
     */
    public synchronized void sendRequest(Map<String, String> params)
    {
        SdkConfigManager sdkConfigManager = SdkConfigManager.INSTANCE;

        if (!sdkConfigManager.isSdkEnabled()) {
            //SDK is disabled
            PushLogger.verbose("PIOReqM SDK Disabled");
            return;
        }

        // Stays null on the enqueued path, so only the synchronous failure branches reach the
        // onResponse call at the end.
        HttpResponse response = null;

        if (PushUtils.isInternetConnected(context)) {
            //Validate params
            if (params == null) {
                PushLogger.verbose("PIOReqM request params unavailable");
                return;
            }

            if (!params.containsKey("httpRequestType")) {
                PushLogger.verbose("PIOReqM request type unavailable");
                return;
            }

            if (!params.containsKey("httpRequestUrl")) {
                PushLogger.verbose("PIOReqM request url unavailable");
                return;
            }

            PushLogger.verbose("PIOReqM s Request now in progress");
            PushUtils.logMap(params);

            if (PushUtils.isEnabled()) {
                HttpRequest httpRequest = buildHttpRequest(params);

                if (httpRequest != null) {
                    HttpManager.getInstance().enqueueRequest(httpRequest, new HttpCallback() {
                        @Override
                        public void onComplete(HttpResult response)
                        {
                            // The body is stored in the url field, and LinkRequestManager later
                            // passes getUrl to its listeners as the payload. A null result becomes
                            // status -1 with a fixed message.
                            HttpResponse result = new HttpResponse();

                            if (response != null) {
                                result.setUrl(response.getBody());
                                result.setStatusCode(response.getStatusCode());
                                result.setErrorMessage(response.getErrorMessage());
                            }
                            else {
                                result.setUrl("Unknown Exception (OCX Core)");
                                result.setStatusCode(-1);
                            }

                            onResponse(result);
                        }
                    });
                }
            }
            else {
                // -500 marks the core library as unavailable and -1 marks no connection. Neither
                // is 200 or 202, so LinkRequestManager treats both as failures.
                response = new HttpResponse();
                response.setUrl("OCX Core library not available");
                response.setStatusCode(-500);
            }
        }
        else {
            response = new HttpResponse();
            response.setUrl("No internet connection available");
            response.setStatusCode(-1);
        }

        if (response != null) {
            onResponse(response);
        }
    }

    /**
     * Unlike sendRequest, this does not check connectivity and always ends with exactly one
     * onResponse call. The 202 is reported as soon as sendImmediate returns, without waiting for
     * any delivery result.
     */
    public synchronized void reportEvent(Map<String, String> params)
    {
        SdkConfigManager sdkConfigManager = SdkConfigManager.INSTANCE;

        if (!sdkConfigManager.isSdkEnabled()) {
            //SDK is disabled
            PushLogger.verbose("PIOReqM CX SDK Disabled");
            return;
        }

        HttpResponse response;

        if (PushUtils.isEnabled()) {
            Event2 event = buildEvent(params);

            if (event != null) {
                DataCollector.getInstanceFrom(context).sendImmediate(event);

                response = new HttpResponse();
                response.setUrl("OK");
                response.setStatusCode(202);
            }
            else {
                response = new HttpResponse();
                response.setUrl("Unable to report event due to internal error");
                response.setStatusCode(-1);
            }
        }
        else {
            response = new HttpResponse();
            response.setUrl("OMC Core library not available");
            response.setStatusCode(-500);
        }

        onResponse(response);
    }
}
