package com.evdenor.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import analytics.core.DataCollector;
import core.PushEngagement;
import core.EventType;
import core.HttpResponse;
import core.PushLogger;
import core.RequestParamsProvider;
import util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum singleton that turns tracked app events with an OCX code into OCX requests. It listens for
 * app events and for request results.
 */
enum OcxEventSender implements AppStateTracker.EventCallback, RegistrationCallback {

    INSTANCE;

    private Application application;
    private OcxRequestDispatcher requestDispatcher;
    private List<RequestParamsProvider> eventSources;

    private OcxEventSender() {
        PushLogger.verbose("PIOOCX");

        // Add app state listener
        final AppStateTracker appStateTracker = AppStateTracker.INSTANCE;
        // Registration happens when the enum is first used, before init is called.
        appStateTracker.addCallback(this);

        // Synchronized because event sources can be added while events are being sent.
        eventSources = Collections.synchronizedList(new ArrayList<RequestParamsProvider>());
    }

    /**
     * Convenience method to append `rsys.` string to requests
     *
     * @param params Original parameters to send with the network request
     * @return Modified Map of parameters that contains `rsys.` in the key name
     */
    private Map<String, String> buildEventParams(final Map<String, String> params, final String dl) {
        if (params != null) {

            final Map<String, String> newParams = new HashMap<>();

            for (final Map.Entry<String, String> entry : params.entrySet()) {
                // Every caller key gets the "rsys." prefix, so "eventname" is sent as
                // "rsys.eventname".
                newParams.put("rsys." + entry.getKey(),
                          entry.getValue());
            }

            // Then there are params which do not change
            newParams.put("rsys.deviceId", PushDeviceManager.INSTANCE.getDeviceId());

            final SdkConfigManager accountConfig = SdkConfigManager.INSTANCE;
            newParams.put("rsys.apiKey", accountConfig.getApiKey());
            newParams.put("rsys.accountToken", accountConfig.getAccountToken());
            newParams.put("rsys.riAppId", accountConfig.getRiAppId());

            // Check for userID
            String userId = UserInfo.INSTANCE.getUserId();
            // The user ID key is left out entirely when there is no user, rather than sent empty.
            if (!TextUtils.isEmpty(userId)) {
                newParams.put("rsys.userID", userId);
            }

            // These two keys are not prefixed. "wt.dl" carries the event code.
            newParams.put("dcsuri", "");

            newParams.put("wt.dl", dl);

            return newParams;
        }
        return null;
    }

    /**
     * Returns the OCX event code for the given event action.
     *
     * @param action Action name String
     * @return String for OMC Event DL, or {@code null} if the action has no code
     */
    private String getEventCode(final String action) {
        String dl = null;
        // The action must not be null, because a switch on a null String throws. Callers check for
        // empty before calling.
        switch (action) {
        case "$Searched":
            dl = "301";
            break;
        case "$Browsed":
            dl = "302";
            break;
        case "$AddedItemToCart":
            dl = "303";
            break;
        case "$RemovedItemFromCart":
            dl = "304";
            break;
        case "$ClearedCart":
            dl = "305";
            break;
        case "$UpdatedStageOfCart":
            dl = "306";
            break;
        case "$PurchasedCart":
            dl = "307";
            break;
        }
        // Actions not listed return null, and the event is then not sent.
        return dl;
    }

    /**
     * Collect all required data to pass to Ocx Requests
     *
     * @return Map object with required keys and value
     */
    private Map<String, String> getOcxEventData() {

        PushLogger.verbose("PIOOCX pED dumping event data..");

        // Only the first source that returns a non-null map is used. The map is copied so later
        // puts do not change the source's data.
        for (final RequestParamsProvider source : eventSources) {
            final Map<String, String> data = source.buildParams(EventType.OCX_EVENT);
            if (data != null) {

                final Map<String, String> finalData = new HashMap<>();

                for (Map.Entry<String, String> entry : data.entrySet()) {
                    finalData.put(entry.getKey(), entry.getValue());
                    PushLogger.verbose("PIOOCX pED [" + entry.getKey() + ", " + entry.getValue() + " ]");
                }
                return finalData;
            }
        }
        return null;
    }

    /**
     * Send event OCX request
     *
     * @param appEvent Application Event
     */
    private void sendEvent(final PushEngagement appEvent) {
        PushLogger.verbose("PIOOCX rE " + appEvent.getAction());
        Map<String, String> data = getOcxEventData();
        if (data == null) {
            data = new HashMap<>();
        }
        final String dl = getEventCode(appEvent.getAction());
        PushLogger.verbose(StringUtils.concat("PIOOCX rE omcEventDL: ", dl));
        if (!TextUtils.isEmpty(dl)) {
            // The label is merged after "eventname", so a label key with the same name replaces
            // it.
            data.put("eventname", appEvent.getAction());
            final String label = appEvent.getLabel();
            // Parse attributes from the label into the request parameters
            if (!TextUtils.isEmpty(label)) {
                data.putAll(PushUtils.parseQueryToStringMap(label));
            }
            // data is never null here, so buildEventParams always returns a map.
            final Map<String, String> finalData = buildEventParams(data, dl);

            requestDispatcher.reportEvent(finalData);
        } else {
            PushLogger.verbose("PIOOCX rE Ignoring event (" + appEvent.getAction() + ")");
        }
    }

    @Override
    public void onSuccess(final HttpResponse response) {
        PushLogger.verbose("PIOOCX oS " + response.getStatusCode());
    }

    @Override
    public void onFailure(final HttpResponse response) {
        PushLogger.verbose("PIOOCX oF " + response.getStatusCode());
    }

    /**
     * Callback for tracked app events. Sends an OCX request when the
     * SDK is configured and the event's action has an OCX event code.
     *
     * @param appEvent Application Event
     */
    @Override
    public void onEventTracked(final PushEngagement appEvent) {
        PushLogger.verbose("PIOOCX oET " + appEvent);
        final SdkConfigManager accountConfig = SdkConfigManager.INSTANCE;
        // Events are dropped until the account is configured. This also guards the null event that
        // the log line above accepts.
        if (accountConfig.isConfigured() && appEvent != null) {
            final String action = appEvent.getAction();
            // This repeats the code check made in sendEvent, so unmapped actions never reach it.
            if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(getEventCode(action))) {
                sendEvent(appEvent);
            }
        }
    }

    public void init(final Application app) {
        PushLogger.verbose("PIOOCX init");
        // Only the first call takes effect. Later calls, even with another Application, are
        // ignored.
        if (application == null) {
            this.application = app;
            requestDispatcher = OcxRequestDispatcher.getInstance();
            requestDispatcher.init(application);
            requestDispatcher.addListener(this);
            registerEventSource(application.getApplicationContext());
            DataCollector.setApplication(app);
        }
    }

    public void registerEventSource(Context context) {
        if (context == null) {
            PushLogger.verbose("PIOOCX rCP Context missing.. call init");
            return;
        }

        final Object provider = PushUtils.getLocationManagerInstance(context);
        if (provider != null) {
            // Each call appends a source without checking for duplicates. Only the first source
            // with data is used when sending.
            eventSources.add((RequestParamsProvider) provider);
        }
    }
}
