package com.evdenor.manager;

import android.content.Context;

import core.HttpResponse;
import core.PushLogger;
import core.ServerRequestType;
import core.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends register and unregister requests, retries transient failures with a backoff delay, and
 * reports the final outcome to one RegistrationCallback.
 */
public final class RegistrationRequester extends BaseRequestManager {
    private static RegistrationRequester instance;

    private AtomicInteger retryCount = new AtomicInteger();

    private RegistrationCallback callback;
    private Map<String, String> params = new HashMap<>();

    public static RegistrationRequester getInstance() {
        if (instance == null) {
            instance = new RegistrationRequester();
        }

        return instance;
    }

    private RegistrationRequester() {
        retryCount.set(0);
    }

    /**
     * Get the registration url
     * @param data the request parameters
     * @return full url
     */
    private String getRegistrationType(Map<String, String> data) {
        // registration_type must be present, or this throws NullPointerException. Only
        // "registration", in any case, selects the register URL; every other value means
        // unregister.
        boolean isRegistration = data
            .get("registration_type")
            .equalsIgnoreCase("registration");

        ServerRequestType requestType = isRegistration
            ? ServerRequestType.TYPE_REGISTER : ServerRequestType.TYPE_UNREGISTER;

        return SdkConfigManager.INSTANCE.buildRequestUrl(requestType);
    }

    /**
     * Notify callback of request result.
     * @param isSuccess pass <code>true</code> on success as registration or unregistration
     *                  was successful else <code>false</code>
     * @param response the server response
     */
    private void notifyCallback(boolean isSuccess, HttpResponse response) {
        // The stored copy is dropped before reporting, so onResult cannot resend a finished
        // request.
        params.clear();
        retryCount.set(0);

        if (callback != null) {
            if (isSuccess) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(response);
            }
        }
    }

    /**
     * Process response by rescheduling request if there was an error
     * @param response raw server response
     */
    private void retryRequest(HttpResponse response) {
        // retryCount is reset whenever a final outcome is reported, so each request gets its own
        // 10-retry budget.
        if (retryCount.get() < 10) {
            // The attempt number passed in is 1 for the first retry.
            long backoff = PushUtils.computeBackoffDelay(retryCount.incrementAndGet());
            PushLogger.verbose("PIORegReqM retrying in " + backoff + "ms");

            ScheduledExecutorService executor = Executors
                .newSingleThreadScheduledExecutor();
            final Map<String, String> request = new HashMap<>(params);

            executor.schedule(new Runnable() {
                @Override
                public void run() {
                    // Resends the copy of params taken when this retry was scheduled.
                    sendRequest(request);
                }
            }, backoff, TimeUnit.MILLISECONDS);
        } else {
            PushLogger.verbose("PIORegReqM request failed repeatedly, request aborted.");
            notifyCallback(false, response);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void onResult(boolean success) {
        // Resend the stored request only if one is still outstanding.
        if (params != null && !params.isEmpty()) {
            sendRequest(params);
        }
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (response != null) {
            int code = response.getStatusCode();
            if (code == 202 || code == 200) {
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIORegReqM oS ")));
                notifyCallback(true, response);
            } else {
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIORegReqM oF ")));

                // Server errors, 429 and -1 are retried. Any other code except 200 and 202 fails
                // immediately.
                if (PushUtils.isServerErrorCode(code) || code == 429 || code == -1) {
                    //the call can be retried
                    retryRequest(response);
                } else {
                    notifyCallback(false, response);
                }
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
     * Send the actual request to server
     * @param data the request parameters
     */
    public void sendRequest2(Map<String, String> data) {
        if (data == null) {
            PushLogger.warn("PIORegReqM sR request params unavailable");
            return;
        }

        // These fields are added to the caller's own map. A copy is then kept in params for
        // retries and onResult.
        data.put("httpRequestUrl", getRegistrationType(data));
        data.put("httpRequestType", "POST");
        data.put("httpRequestContentType", "application/x-www-form-urlencoded");

        if (params != null) {
            params.clear();
        }

        params = new HashMap<>(data);

        sendRequest(data);
    }
}
