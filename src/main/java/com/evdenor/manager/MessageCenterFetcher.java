/*
 * Runs message center GET requests off the caller's thread and turns each HTTP result into a
 * success or failure callback. fetchMessages stores the message center name and queues doFetch on
 * a cached pool that init creates, so init must run first. doFetch builds the URL from the SDK
 * config plus the encoded name and hands a request map to the base class. onResponse then sorts
 * the status code and forwards the body and fields through notifyResult to the registered
 * listener.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import core.HttpResponse;
import core.PushLogger;
import core.ServerRequestType;
import core.UrlBuilder;
import util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends message center GET requests on a background pool. It passes each HTTP result to the
 * listener as onSuccess or onFailure.
 */
final class MessageCenterFetcher extends BaseRequestManager {
    /**
     * Created in init and null until then, so fetchMessages throws a NullPointerException if init
     * was never called.
     */
    private ExecutorService executor;

    /**
     * fetchMessages writes this field and doFetch and buildRequestUrl read it later on the pool
     * thread, so the task uses whatever name is stored at the moment it runs.
     */
    private String messageCenterName;
    private RegistrationCallback listener;
    /**
     * Holds the body of the most recent 200 or 202 response; failures leave it unchanged.
     */
    private String lastResponse;

    /**
     * Static entry point the queued task calls so that doFetch runs on the pool thread.
     */
    public static void runFetch(MessageCenterFetcher fetcher) {
        fetcher.doFetch();
    }

    /**
     * On success the response body travels in HttpResponse's url field. On failure that field is
     * null, and errUrl is not passed on.
     */
    private void notifyResult(boolean result, String response, String errUrl,
                              String errPayload, String errorMessage) {
        if (listener != null) {
            HttpResponse configResponse = new HttpResponse();

            configResponse.setUrl(response);
            configResponse.setPayload(errPayload);
            configResponse.setErrorMessage(errorMessage);

            if (result) {
                listener.onSuccess(configResponse);
            } else {
                listener.onFailure(configResponse);
            }
        }
    }

    /**
     * Boolean-only results are ignored; every outcome is handled through onResponse.
     */
    @Override
    public void onResult(boolean result) {
    }

    /**
     * A null response is dropped and the listener hears nothing for that request.
     */
    @Override
    public void onResponse(HttpResponse response) {
        if (response != null) {
            String respUrl = null;
            String errUrl = null;
            String payload = null;
            String errorMessage = null;
            boolean respResult = false;

            // Only 200 and 202 count as success. Any other code, such as 404 or 500, takes the
            // failure branch, and the body reaches the listener as null.
            if (response.getStatusCode() != 200 && response.getStatusCode() != 202) {
                // Failed
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIOMCReqM oF ")));

                errUrl = response.getUrl();
                payload = response.getPayload();
                errorMessage = response.getErrorMessage();
            } else {
                // Success
                PushLogger.verbose("PIOMCReqM oS MC Received Successfully");

                respUrl = response.getUrl();
                lastResponse = respUrl;

                payload = response.getPayload();
                errorMessage = response.getErrorMessage();

                respResult = true;
            }

            notifyResult(respResult, respUrl, errUrl, payload, errorMessage);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // A cached pool creates threads as needed and reuses idle ones, so overlapping fetches
        // each get a thread instead of waiting in a queue.
        executor = Executors.newCachedThreadPool();
    }

    public void fetchMessages(String messageCenterName) {
        this.messageCenterName = messageCenterName;

        executor.submit(new Runnable() {
            @Override
            public void run() {
                MessageCenterFetcher.runFetch(MessageCenterFetcher.this);
            }
        });
    }

    private void doFetch() {
        String url = buildRequestUrl();

        PushLogger.verbose(StringUtils.concat("PIOMCRM fMFCM Request Url: ", url));

        // An empty URL means the config could not build one, so the listener gets a failure with a
        // null body and no request is sent.
        if (!TextUtils.isEmpty(url)) {
            PushLogger.debug(" [PIOMessageCenter] Fetch messages for MessageCenter: "
                    + messageCenterName + ", Requested URL: " + url);

            HashMap<String, String> request = new HashMap<String, String>();

            request.put("httpRequestUrl", url);
            request.put("httpRequestHeaderAccept", "application/json");
            request.put("httpRequestType", "GET");
            // The current API key is attached as extra request data next to the URL, the JSON
            // accept header and the GET method.
            request.put("httpRequestExtraData", SdkConfigManager.INSTANCE.getApiKey());

            super.sendRequest(request);
        } else {
            this.notifyResult(false, null, "Message Center not supported", null, null);

            PushLogger.debug("[PIOMessageCenter] Unable to create URL for MessageCenter: " + messageCenterName);
        }
    }

    public String buildRequestUrl() {
        String url = SdkConfigManager.INSTANCE.buildMessageCenterUrl(context, ServerRequestType.TYPE_MESSAGE_CENTER);

        try {
            // The name is URL-encoded and appended directly after the base URL, and an empty or
            // null name appends nothing. A name such as ORCL_RI_ALL comes out unchanged, because
            // letters and underscores are not escaped.
            url = new StringBuilder()
                    .append(url)
                    .append(TextUtils.isEmpty(messageCenterName) ? "" : URLEncoder.encode(messageCenterName, "UTF-8"))
                    .toString();
        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 were unsupported, which every Java platform must provide; url
            // then keeps the unencoded base value.
            PushLogger.verbose("PIOMCReqM gRU error: " + e.getMessage());
        }

        return url;
    }

    public void setListener(RegistrationCallback listener) {
        this.listener = listener;
    }

    public MessageCenterFetcher() {
    }
}
