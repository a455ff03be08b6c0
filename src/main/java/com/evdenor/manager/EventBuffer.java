/*
 * Singleton request manager that posts a crash payload as JSON to the crash-report URL and passes
 * each response to its listeners. init creates the listener list and must run before addListener.
 * A status of 200 or 202 is reported to every listener as success, and any other status as
 * failure.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.StringUtils;
import core.HttpResponse;
import core.LinkRequestListener;
import core.PushLogger;
import core.ServerRequestType;
import core.UrlBuilder;

/**
 * Sends crash report requests and notifies the registered listeners
 * about the outcome of each response.
 */
final class EventBuffer extends BaseRequestManager {

    private static EventBuffer instance;
    /**
     * Null until init runs; the copy-on-write list lets the list change while onResponse is
     * looping over it.
     */
    private List<LinkRequestListener> listeners;

    public static EventBuffer getInstance() {
        if (instance == null) {
            instance = new EventBuffer();
        }
        return instance;
    }

    @Override
    public void onResult(boolean success) {

    }

    public String getRequestUrl() {
        return SdkConfigManager.INSTANCE.buildRequestUrl(ServerRequestType.TYPE_CRASH_REPORT);
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Before init there are no listeners, so the response is dropped.
        if (response == null || listeners == null) {
            // Nothing to do.
            return;
        }

        // Notify every registered listener.
        for (LinkRequestListener listener : listeners) {
            final int statusCode = response.getStatusCode();
            // Every listener gets the same verdict; for example a 204 response counts as failure.
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_ACCEPTED) {
                PushLogger.debug(UrlBuilder.appendUrl(response, new StringBuilder("PIOCRReqM oS ")));
                listener.onSuccess(response.getUrl());
            } else {
                PushLogger.warn(UrlBuilder.appendUrl(response, new StringBuilder("PIOCRReqM oF ")));
                listener.onFailure(response.getUrl());
            }
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // A repeated init keeps the listeners already registered.
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Registers a listener if not already registered.
     *
     * @param listener Callback
     */
    public void addListener(LinkRequestListener listener) {
        if (listeners == null) {
            PushLogger.warn("PIOCRReqM rCL call init first");
            return;
        }
        // The contains check prevents double registration, which would otherwise trigger deletion
        // callbacks twice per response.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Sends traces as a JSON string.
     *
     * @param stackTraces JSON String
     */
    public void sendCrashPayload(final String stackTraces) {
        String requestUrl = getRequestUrl();
        PushLogger.debug(StringUtils.concat("PIOCRReqM sCL Request Url: ", requestUrl));
        // An empty URL sends nothing and triggers no listener callback, so stored traces stay on
        // disk.
        if (!TextUtils.isEmpty(requestUrl)) {
            HashMap<String, String> request = new HashMap<>();
            request.put("httpRequestUrl", requestUrl);
            request.put("httpRequestContentType", "application/json");
            request.put("httpRequestType", "POST");
            request.put("payload", stackTraces);
            sendRequest(request);
        }
    }

    /**
     * Instances come only from getInstance.
     */
    private EventBuffer() {
    }
}
