/*
 * Sends the device-token request and passes each response on to every registered
 * RegistrationCallback. fillRequestParams adds the URL, content type and POST method to the
 * caller's map and hands it to the inherited sendRequest. The overridden onResponse then sorts the
 * response by status code and calls onSuccess or onFailure on each listener. Listeners are held in
 * a copy-on-write list, so a listener added while a response is being delivered does not break the
 * loop in progress.
 */
package com.evdenor.manager;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import core.HttpResponse;
import core.PushLogger;
import core.ServerRequestType;
import core.UrlBuilder;

/**
 * Process-wide client that sends the device-token request and forwards each response to every
 * registered RegistrationCallback.
 */
class ApiClient extends BaseRequestManager{
    /**
     * Lazily created singleton. Only the context from the first getInstance call is kept, and
     * later arguments are ignored.
     */
    private static ApiClient responseInstance = null;
    private Context context2;
    private List<RegistrationCallback> listeners;

    public static ApiClient getInstance(Context context){
        if (responseInstance == null) {
            responseInstance = new ApiClient(context);
        }

        return responseInstance;
    }

    /**
     * The base init runs before the listener list exists. On a new instance the list is always
     * null, so the check always creates it.
     */
    private ApiClient(Context context){
        super.init(context);
        this.context2 = context;
        if(listeners == null){
            listeners = new CopyOnWriteArrayList<>();
        }
    }

    @Override
    public void onResponse(HttpResponse result) {
        if(result!=null) {
            int statusCode = result.getStatusCode();

            PushLogger.debug(
                    UrlBuilder.appendUrl(result,
                            new StringBuilder("[PIODPReqm] Response received - Response: "))
            );
            if (listeners != null) {
                for (RegistrationCallback listener : listeners) {
                    // Success is exactly 200 or 202, and any other status goes to onFailure. For
                    // example, 202 calls onSuccess, while 204 or 500 calls onFailure. The check is
                    // repeated for each listener.
                    if (statusCode == 200 || statusCode == 202) {
                        PushLogger.verbose(UrlBuilder.appendUrl(result,
                                new StringBuilder("PIODPReqM oS ")));
                        listener.onSuccess(result);
                    } else {
                        PushLogger.verbose(UrlBuilder.appendUrl(result,
                                new StringBuilder("PIODPReqM oF ")));
                        PushLogger.debug(
                                UrlBuilder.appendUrl(result,
                                        new StringBuilder("[PIODPReqM] Device Token Not updated. Error: "))
                        );
                        listener.onFailure(result);
                    }
                }
            }
        }
    }

    @Override
    public void onResult(boolean result) {

    }

    public String getDeviceTokenUrl(){
        String deviceTokenUrl;
        deviceTokenUrl = SdkConfigManager.INSTANCE.buildRequestUrl(ServerRequestType.TYPE_DEVICE_TOKEN);
        return deviceTokenUrl;
    }

    /**
     * The contains check stops a listener that is equal to one already held from being added
     * again, so it is not called twice per response.
     */
    public void addListener(RegistrationCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A null map is logged and nothing is sent. Map.put replaces any values the caller already set
     * under these three keys.
     */
    public void fillRequestParams(Map<String, String> params){

        if(params==null){
            PushLogger.verbose("PIODPReqM sR params unavailable");
            return;
        }

        params.put("httpRequestUrl", getDeviceTokenUrl());
        params.put("httpRequestContentType", "application/x-www-form-urlencoded");
        params.put("httpRequestType", "POST");

        sendRequest(params);
    }
}
