/*
 * Tracks push engagements and conversions and follows links from link-resolution responses,
 * keeping engagement identifiers in LocalStorage between calls. One shared instance registers
 * itself with RequestDispatcher. trackEngagement builds a context map from providers and stored
 * values, turns it into a query-string payload, and hands it to the dispatcher with an optional
 * callback key. HTTP results come back through onSuccess(HttpResponse) and
 * onFailure(HttpResponse), which route to per-request callbacks by key prefix and then to the
 * shared callback list. onSuccess(String) parses a JSON response, stores the returned _ei_/_ri_
 * pair and max-age, and passes the links either to a handler keyed by ei or to openUrl.
 */
package com.evdenor.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import callback.EngagementCallback;
import core.EventType;
import core.HttpResponse;
import core.KeyValueListener;
import core.LinkRequestListener;
import core.PushLogger;
import core.RequestParamsProvider;
import core.ResultCallback;
import core.ServerRequestType;
import core.UrlBuilder;

/**
 * Manager to handle engagements sent by pushes.
 */
class EngagementManager implements LinkRequestListener, RegistrationCallback {

    private Context context;
    private LocalStorage storage;
    /**
     * Shared between calls and rebuilt by buildContext or buildEngagementContext before
     * buildPayload reads it, so a payload reflects only the most recent build.
     */
    private HashMap<String, String> contextMap = new HashMap<>();
    private RequestDispatcher requestManager;
    /**
     * Providers are merged in list order with putAll, so on a key collision a later provider's
     * value replaces an earlier one's.
     */
    private List<RequestParamsProvider> contextProviders =
            new CopyOnWriteArrayList<>();
    private List<EngagementCallback> engagementCallbacks =
            new CopyOnWriteArrayList<>();
    private LinkRequestManager linkManager;
    /**
     * Per-request callbacks keyed by "engagement" plus a random UUID; each entry is removed when
     * its response is routed back.
     */
    private HashMap<String, EngagementCallback> engagementCallbackMap =
            new HashMap<>();
    /**
     * Looked up with keys starting with "conversion"; completeConversion removes an entry before
     * completing it.
     */
    private HashMap<String, ResultCallback> resultCallbackMap = new HashMap<>();
    /**
     * Custom link handlers keyed by engagement ID; when onSuccess(String) finds one for the
     * returned ei, it receives the links and openUrl is skipped.
     */
    private HashMap<String, KeyValueListener> deepLinkHandlers =
            new HashMap<>();

    private static EngagementManager instance;

    /**
     * Providers are registered only while the list is empty and a context was given; the instance
     * then listens to the dispatcher for HTTP results.
     */
    private EngagementManager(Context context) {
        this.context = context;
        this.storage = new LocalStorage(context);
        if (contextProviders.isEmpty())
            registerContextProviders();

        this.requestManager = RequestDispatcher.getInstance(context);
        this.requestManager.addListener(this);

        linkManager = LinkRequestManager.getInstance(context);
    }

    /**
     * The first call creates the instance; later calls ignore their context argument and return
     * that same instance.
     */
    public static EngagementManager getInstance(Context context) {

        if (null == instance) {
            instance = new EngagementManager(context);
        }

        return instance;
    }

    /**
     * Removes the callback before completing it, so a second call with the same key finds nothing
     * and each callback fires at most once. A failure message is wrapped in an Exception.
     */
    private void completeConversion(boolean isSuccess,
                                    String callbackKey, String message) {
        if (null != resultCallbackMap &&
                resultCallbackMap.containsKey(callbackKey)) {
            // Complete with success/failure and remove the callback
            ResultCallback resultCallback =
                    resultCallbackMap.remove(callbackKey);

            if (null != resultCallback) {
                if (isSuccess) {
                    resultCallback.onSuccess();
                } else {
                    resultCallback.onFailure(new Exception(message));
                }
            }
        }
    }

    /**
     * Removes without a containsKey check; an unknown key yields null and no callback is invoked.
     */
    private void completeEngagement(boolean isSuccess,
                                    String callbackKey, String message) {
        if (null != engagementCallbackMap) {
            // Complete with success/failure and remove the callback
            EngagementCallback engagementCallback =
                    engagementCallbackMap.remove(callbackKey);

            if (null != engagementCallback) {
                if (isSuccess) {
                    engagementCallback.onSuccess();
                } else {
                    engagementCallback.onFailure(message);
                }
            }
        }
    }

    /**
     * Adds ei and m to contextMap for non-email requests and serialises the whole map. Returns
     * null only when analytics is off and no engagement ID of any kind is available.
     */
    private String buildPayload(int type, String eId,
                                String message, boolean isEmailConversion) {
        HashMap<String, String> payload = new HashMap<String, String>();

        // Set engagement ID as payload
        String eid = eId;
        // An explicit eId wins; otherwise the ID stored by handleIntent or
        // storeEngagementIdFromInput is used.
        if (TextUtils.isEmpty(eid)) {
            eid = getStoredEngagementId();
        }
        // With analytics enabled the payload is built even when every ID is empty.
        if (!PushSettings.INSTANCE.isAnalyticsEnabled() &&
                TextUtils.isEmpty(eid) &&
                TextUtils.isEmpty(getRiId()) &&
                TextUtils.isEmpty(getEngagementId())) {
            PushLogger.verbose("PIOEngM bE " +
                    (isEmailConversion ? "conversion" : "engagement") +
                    "not reported. '_ei_/_ri_/ei' missing");
            PushLogger.debug("[PIOEngagement] Engagement tracking " +
                    "failed. Error: Engagement ID not available to " +
                    "report the conversion.");
            return null;
        }

        // Email conversions already carry _ri_, _ei_ and conversion_type from buildContext, so ei
        // and m are not added here.
        if (!isEmailConversion) {
            if (!TextUtils.isEmpty(eid))
                payload.put("ei", eid);

            // Type 6 with message "signup" gives m=signup; type 6 with an empty message gives
            // m=other; type 7 gives m=purchase. A type with no name, such as 2, puts a null m.
            if (6 == type && !TextUtils.isEmpty(message)) {
                payload.put("m", message);
            } else {
                payload.put("m", conversionTypeName(type));
            }
        }

        // Payload entries overwrite any same-named keys the providers put into contextMap.
        if (null != contextMap)
            contextMap.putAll(payload);

        return PushUtils.mapToQueryString(contextMap, isEmailConversion);
    }

    /**
     * Maps numeric types to their wire names; 2 and any value outside 1 and 3 to 13 return null.
     */
    private String conversionTypeName(int type) {
        String name = null;
        if (1 == type) {
            name = "launch";
        } else if (7 == type) {
            name = "purchase";
        } else if (4 == type) {
            name = "premium";
        } else if (3 == type) {
            name = "iap";
        } else if (5 == type) {
            name = "social";
        } else if (6 == type) {
            name = "other";
        } else if (8 == type) {
            name = "like";
        } else if (9 == type) {
            name = "save";
        } else if (10 == type) {
            name = "review";
        } else if (11 == type) {
            name = "view_in_ar";
        } else if (12 == type) {
            name = "more_like_this";
        } else if (13 == type) {
            name = "complete_the_look";
        }

        return name;
    }

    /**
     * Prefers the deep link and restricts it to this app's package, while a web link may open in
     * any app. If both are empty, uri stays null, Uri.parse throws, and the generic catch only
     * logs it.
     */
    private void openUrl(String deepLinkUrl, String webUrl) {
        String uri = null;
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            uri = deepLinkUrl;
        } else if (!TextUtils.isEmpty(webUrl)) {
            uri = webUrl;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (!TextUtils.isEmpty(deepLinkUrl))
                intent.setPackage(context.getPackageName());

            // setFlags replaces any existing flags and addFlags then ORs one more in; NEW_TASK is
            // required when starting an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            PushLogger.verbose("Incorrect URI: " + uri);
            PushLogger.verbose("PIOEngM oU " + anfe.getMessage());

            // Check if web url is available, and try to open that
            if (!TextUtils.isEmpty(deepLinkUrl) &&
                    !TextUtils.isEmpty(webUrl)) {
                PushLogger.verbose("PIOEngM oU attempting to open " + webUrl);
                openUrl(null, webUrl);
            }
        } catch (Exception ex) {
            PushLogger.verbose("PIOEngM oU " + ex.getMessage());
        }
    }

    /**
     * Order matters: the device manager's params are merged after the config manager's and
     * override them on shared keys.
     */
    private void registerContextProviders() {
        if (null == context) {
            PushLogger.warn("PIOEngM rCP Context missing.. call init");
            return;
        }

        contextProviders.add(SdkConfigManager.INSTANCE);
        contextProviders.add(PushDeviceManager.INSTANCE);
    }

    /**
     * Empty IDs are not written.
     */
    private void storeEngagementId(String eid) {
        if (!TextUtils.isEmpty(eid))
            storage.putString("evdenor_eid", eid);
    }

    /**
     * Unlike storeEngagementId, no emptiness check is made; buildEngagementContext calls this and
     * storeCi with null after reading the values.
     */
    public void storeBi(String browserSessionId) {
        storage.putString("bi", browserSessionId);
    }

    public void storeCi(String cookieId) {
        storage.putString("ci", cookieId);
    }

    public void storeNt(String notificationTag) {
        storage.putString("_nt_", notificationTag);
    }

    /**
     * Only an intent carrying the event extra changes state: all stored engagement values are
     * cleared, then the extra is stored both as engagement ID and as _nt_, with the device time as
     * timestamp.
     */
    public void handleIntent(Intent intent) {
        if (null != intent && intent.hasExtra(EvdeNorManager.eventKey)) {

            // EI object was found, so reset old values and set new values
            clearEngagementValues();

            String ei = intent.getStringExtra(EvdeNorManager.eventKey);

            storeEngagementId(ei);
            storeNt(ei);
            // The pattern has milliseconds and zone offset; storeEngagementIdFromInput and
            // onSuccess(String) use the same one.
            String timestamp = PushUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
            storeTimestamp(timestamp);
            PushLogger.verbose("PIOEngM sEK Stored ei: " + ei +
                    ", at device time: " + timestamp);
        }
    }

    /**
     * Same sequence as handleIntent for an ID passed in directly; an empty ID leaves every stored
     * value untouched.
     */
    public void storeEngagementIdFromInput(String ei) {
        if (!TextUtils.isEmpty(ei)) {

            // Since new ei was received, reset old values and set new values.
            clearEngagementValues();

            // Set given ei as payload
            storeEngagementId(ei);

            storeNt(ei);

            String timestamp = PushUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
            storeTimestamp(timestamp);
            PushLogger.verbose("PIOEngM sEKi Stored ei: " + ei +
                    ", at device time: " + timestamp);
        } else {
            PushLogger.verbose("PIOEngM sEKi ei empty");
        }
    }

    /**
     * Type 1 builds an engagement context with stored bi/ci; every other type is a conversion,
     * sent as an email conversion when both _ri_ and _ei_ are stored. On a null payload the
     * callback fails synchronously and no request is made.
     */
    public void trackEngagement(int type, String ei, String message,
                                Map<String, String> params,
                                EngagementCallback engagementCallback) {
        ServerRequestType reqType;
        if (1 == type) {
            buildEngagementContext();

            reqType = ServerRequestType.TYPE_ENGAGEMENT;
        } else {
            boolean isEmailConversion = false;
            if (!TextUtils.isEmpty(getRiId()) && !TextUtils.isEmpty(getEngagementId())) {
                isEmailConversion = true;
            }
            reqType = isEmailConversion ?
                    ServerRequestType.TYPE_EMAIL_CONVERSION : ServerRequestType.TYPE_CONVERSION;

            buildContext(type, params, isEmailConversion, false);
        }
        // Recomputed from reqType because the earlier variable exists only in the else branch;
        // type 1 always yields false here.
        boolean isEmailConversion = reqType ==
                ServerRequestType.TYPE_EMAIL_CONVERSION;

        String payload = buildPayload(type, ei, message, isEmailConversion);
        PushLogger.verbose("PIOEngM tE extra: " + payload);
        if (TextUtils.isEmpty(payload)) {
            if (null != engagementCallback) {
                engagementCallback.onFailure("Engagement ID not available");
            }
            return;
        }

        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("payload", payload);

        // if callback isn't null, add it to processing queue
        if (null != engagementCallback) {
            // The key prefix "engagement" is what onSuccess and onFailure use to route the result
            // back to this callback.
            String callbackKey = "engagement" + UUID.randomUUID().toString();
            engagementCallbackMap.put(callbackKey, engagementCallback);
            reqParams.put("httpRequestExtraData", callbackKey);
        }

        // For type 1 this logs "launch"; for an unnamed type it logs null.
        PushLogger.debug("[PIOEngagement] Tracking engagement with type: " +
                conversionTypeName(type));
        requestManager.prepareRequest(reqParams, reqType);
    }

    /**
     * A failed link request only detaches this listener; no stored value changes.
     */
    @Override
    public void onFailure(String type) {
        PushLogger.verbose("PIOEngM RsysLinkReq oF " + type);
        if (null != linkManager)
            linkManager.removeListener(this);
    }

    @Override
    public void onSuccess(String type) {
        // The string argument is parsed as a JSON object; an empty string skips everything except
        // detaching from linkManager.
        PushLogger.verbose("PIOEngM RsysLinkReq oS " + type);
        if (null != linkManager)
            linkManager.removeListener(this);

        if (!TextUtils.isEmpty(type)) {
            try {
                JSONObject jsonObject = new JSONObject(type);
                // Update engagement ID and request ID from the params map
                String ei = PushUtils.getJsonString(jsonObject, "_ei_");
                String ri = PushUtils.getJsonString(jsonObject, "_ri_");

                PushLogger.verbose("PIOEngM oS ri: " + ri + ", ei: " + ei +
                        ", nt: " + getNt());
                // A missing max-age stores -1.
                long maxAge = jsonObject.optLong("max-age", -1);
                storeMaxAge(maxAge);
                PushLogger.verbose("PIOEngM oS Max-age :" + maxAge);
                // Both IDs must be present to replace the stored pair and timestamp; otherwise the
                // previous values remain.
                if (!TextUtils.isEmpty(ei) && !TextUtils.isEmpty(ri)) {

                    boolean val1 = storeEi(ei);
                    boolean val2 = storeRi(ri);
                    PushLogger.verbose("PIOEngM oS res1: " + val1 +
                            ", res2: " + val2);

                    // Since new ei was received, reset the NT field.
                    storeNt(null);
                    storeTimestamp(PushUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
                    PushLogger.verbose("PIOEngM oS TimeStamp : " + getTimestamp());
                }

                // Read the deep link and web link from the response
                String deepLinkUrl = PushUtils.getJsonString(jsonObject,
                        "mobileDeepLinkUrl");
                String webUrl = PushUtils.getJsonString(jsonObject,
                        "webLinkUrl");

                PushLogger.verbose("PIOEngM oS Deeplink: " + deepLinkUrl +
                        ", Weblink: " + webUrl);

                // if we have and ei and custom handler, send output to handler
                if (!TextUtils.isEmpty(ei)) {
                    KeyValueListener listener = deepLinkHandlers.get(ei);
                    if (null != listener) {
                        listener.onValue(deepLinkUrl, webUrl);
                        return;
                    }

                }

                openUrl(deepLinkUrl, webUrl);

            } catch (Exception ex) {
                // Parse errors and any exception thrown by a handler or openUrl setup end here and
                // are only logged.
                PushLogger.verbose("PIOEngM oS " + "error parsing E2A JSON");
                PushLogger.verbose("PIOEngM oS " + ex.getMessage());
            }
        }
    }

    // Get the engagement ID from storage
    public String getEngagementId() {
        // _ei_ is the ID from a link response, kept apart from evdenor_eid, which comes from
        // intents or direct input.
        String ei = storage.getString("_ei_");
        PushLogger.verbose("PIOEngM gEEI _ei_: " + ei);

        return ei;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        PushLogger.verbose("PIOEngM oS " + response.getStatusCode());
        PushLogger.debug("[PIOEngagement] Engagement tracked " +
                "successfully.");

        // The callback key is read from getErrorMessage. Example: "engagement3f2a..." completes
        // and removes its callback, then every shared callback also gets onSuccess;
        // "conversion..." completes only its own callback and returns; an empty or other key
        // reaches only the shared callbacks.
        String callbackKey = response.getErrorMessage();
        if (!TextUtils.isEmpty(callbackKey)) {
            if (callbackKey.startsWith("engagement")) {
                completeEngagement(true, callbackKey, null);
            } else if (callbackKey.startsWith("conversion")) {
                completeConversion(true, callbackKey, null);
                return;
            }
        }

        if (null != engagementCallbacks)
            for (EngagementCallback callback : engagementCallbacks) {
                callback.onSuccess();
            }
    }

    public String getRiId() {
        String ri = storage.getString("_ri_");
        PushLogger.verbose("PIOEngM gERI _ri_: " + ri);

        return ri;
    }

    /**
     * The ID buildPayload falls back to when no explicit eId is passed.
     */
    public String getStoredEngagementId() {
        return storage.getString("evdenor_eid");
    }

    public String getTimestamp() {
        return storage.getString("_ets_");
    }

    @Override
    public void onFailure(HttpResponse response) {
        PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIOEngM oF ")));
        PushLogger.debug(UrlBuilder.appendUrl(response, new StringBuilder("[PIOEngagement] Engagement tracking failed. Error: ")));
        // Callbacks receive the response URL as their failure message, here and in the shared loop
        // below.
        String callbackKey = response.getErrorMessage();
        if (!TextUtils.isEmpty(callbackKey)) {
            // Same routing as onSuccess: "engagement" keys also reach the shared callbacks,
            // "conversion" keys do not.
            if (callbackKey.startsWith("engagement")) {
                completeEngagement(false, callbackKey, response.getUrl());
            } else if (callbackKey.startsWith("conversion")) {
                completeConversion(false, callbackKey, response.getUrl());
                return;
            }
        }

        if (null != engagementCallbacks)
            for (EngagementCallback callback : engagementCallbacks) {
                callback.onFailure(response.getUrl());
            }

    }

    public String getBi() {
        return storage.getString("bi");
    }

    public String getCi() {
        return storage.getString("ci");
    }

    public String getNt() {
        return storage.getString("_nt_");
    }

    /**
     * Rebuilds contextMap in three layers: provider params for CONVERSION or PUSH_CONVERSION, then
     * stored email IDs with conversion_type when sendEmailParams is set, then caller data only for
     * keys not yet present. A dataMap entry _ri_=x is dropped when email params were added but
     * kept otherwise.
     */
    public void buildContext(int type, Map<String, String> dataMap, boolean sendEmailParams,
                             boolean isPushConversion) {
        PushLogger.verbose("PIOEngM pCD");
        // Reset contexts if they're not null
        if (null != contextMap) {
            contextMap.clear();
        } else {
            contextMap = new HashMap<>();
        }
        PushLogger.verbose("PIOEngM pCD dumping contexts..");
        for (RequestParamsProvider provider : contextProviders) {
            Map<String, String> get;
            if (isPushConversion) {
                get = provider.buildParams(EventType.PUSH_CONVERSION);
            } else {
                get = provider.buildParams(EventType.CONVERSION);
            }
            if (null != get) {
                PushUtils.logMap(get);
                contextMap.putAll(get);
            }
        }
        String typeName = conversionTypeName(type);
        if (sendEmailParams) {
            contextMap.put("conversion_type", typeName);
            contextMap.put("_ri_", getRiId());
            contextMap.put("_ei_", getEngagementId());
            contextMap.put("_nt_", getNt());
        }
        if (dataMap != null) {
            for (Map.Entry<String,String> entry : dataMap.entrySet()) {
                if (!contextMap.containsKey(entry.getKey()))
                    contextMap.put(entry.getKey(), entry.getValue());
            }
        }
        PushUtils.logMap(contextMap);
    }



    /*
     * Adds the stored BI and CI to the context map while tracking an engagement,
     * then resets the stored values
     */
    public void buildEngagementContext() {

        // reset the map.
        if (null != contextMap)
            contextMap.clear();

        PushLogger.verbose("PIOEngM pED dumping contexts..");

        // Providers are asked for ENGAGEMENT params, in contrast to the conversion event types
        // used by buildContext.
        for (RequestParamsProvider provider : contextProviders) {
            Map<String, String> get = provider.buildParams(EventType.ENGAGEMENT);

            if (null != get) {
                PushUtils.logMap(get);
                contextMap.putAll(get);
            }

        }

        PushLogger.verbose("PIOEngM pED " + getBi() + getCi());

        contextMap.put("bi", getBi());
        contextMap.put("ci", getCi());

        // bi and ci are sent once: after being copied into the map they are cleared, so the next
        // engagement sends them only if stored again.
        storeBi(null);
        storeCi(null);
    }

    /**
     * Keeps bi and ci; handleIntent and storeEngagementIdFromInput call this before storing a new
     * ID.
     */
    public void clearEngagementValues() {
        PushLogger.verbose("PIOEngM eEC Clearing values for ei, _ri_, " +
                "_ei_, nt, max-age, ts");
        storage.remove("evdenor_eid");
        storage.remove("_ets_");
        storage.remove("max-age");
        storage.remove("_ei_");
        storage.remove("_ri_");
        storage.remove("_nt_");
    }

    /**
     * The boolean from storage.putString is only logged by onSuccess(String).
     */
    public boolean storeEi(String value) {
        return storage.putString("_ei_", value);
    }

    public boolean storeRi(String value) {
        return storage.putString("_ri_", value);
    }

    /**
     * Receives -1 when the response had no max-age.
     */
    public void storeMaxAge(long value) {
        storage.putLong("max-age", value);
    }

    /**
     * Written in the same date pattern everywhere it is set; clearEngagementValues removes it.
     */
    public void storeTimestamp(String value) {
        storage.putString("_ets_", value);
    }
}
