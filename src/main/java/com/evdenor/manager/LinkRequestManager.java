/*
 * Singleton built on BaseRequestManager that resolves a link by sending a JSON GET request and
 * passing the outcome to registered LinkRequestListeners. requestLink fills the parameter map and
 * sends it through sendRequest. onResponse then calls onSuccess with the response body for status
 * 200 or 202, and onFailure with the message for any other status.
 */
package com.evdenor.manager;

import android.content.Context;
import android.webkit.WebSettings;

import core.HttpResponse;
import core.LinkRequestListener;
import core.PushLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LinkRequestManager
 * <p/>
 * Responsible to make HTTP GET request to resolve target landing url.
 */
class LinkRequestManager extends BaseRequestManager
{
    /**
     * Copy-on-write, so a listener such as DeepLinkHandler can remove itself from inside onSuccess
     * or onFailure while onResponse is iterating.
     */
    private List<LinkRequestListener> listeners;
    private static LinkRequestManager instance;
    
    public static LinkRequestManager getInstance(Context context)
    {
        if (instance == null) {
            instance = new LinkRequestManager(context);
        }
        
        return instance;
    }
    
    /**
     * Connectivity changes are ignored here.
     */
    @Override
    public void onResult(boolean result)
    {
    }
    
    @Override
    public void onResponse(HttpResponse response)
    {
        if (response != null && listeners != null) {
            for (LinkRequestListener listener : listeners) {
                // For example, a -1 "No internet connection available" response reaches each
                // listener's onFailure with that text.
                if ((response.getStatusCode() == 202) || (response.getStatusCode() == 200)) {
                    listener.onSuccess(response.getUrl());
                }
                else {
                    listener.onFailure(response.getUrl());
                }
            }
        }
    }
    
    public void requestLink(String endpoint)
    {
        String userAgent = WebSettings.getDefaultUserAgent(context);
        Map<String, String> params = new HashMap<>();
        params.put("httpUserAgent", userAgent);
        params.put("httpRequestUrl", endpoint);
        params.put("httpRequestHeaderAccept", "application/json");
        params.put("httpRequestContentType", "application/json");
        params.put("httpRequestType", "GET");
        sendLinkRequest(params);
    }
    
    public void addListener(LinkRequestListener listener)
    {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        
        // Duplicates are skipped, so a listener is notified once per response even if it is added
        // repeatedly.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    public void sendLinkRequest(Map<String, String> params)
    {
        if (params == null) {
            PushLogger.warn("PIORSYSLinkReqM sR request params unavailable");
            return;
        }
        
        sendRequest(params);
    }
    
    public void removeListener(LinkRequestListener listener)
    {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
    
    private LinkRequestManager(Context context)
    {
        // init registers this instance with NetworkMonitor when it is first created.
        super.init(context);
    }
}
