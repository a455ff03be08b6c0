/*
 * Fetches in-app messages, caches each message's schedule and action link, and stores the message
 * once the reply to its form-link request arrives. fetchMessages is started by the three app-open
 * events. It sends a request unless a server-given next-request time, read within a day of the
 * last successful fetch, still lies ahead. A successful reply is parsed into messages, and each
 * message's form link goes to a second request. Details are kept in preferences under the event
 * type until that second reply comes back, then turned into an EventData, checked and stored. A
 * 429 reply schedules a delayed retry through RetryTask and FetchTask, counted in retryCount.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ExceptionUtils;
import core.HttpResponse;
import core.InAppMessage;
import core.PushEngagement;
import core.PushLogger;
import core.UrlBuilder;
import inapp.EventData;
import inapp.InAppMessageType;
import resources.Drawables;

/**
 * Acts as the listener for both request objects and for app-state events; one shared instance is
 * kept in the static field.
 */
public class BirthdatesAdapter implements RegistrationCallback, ModulesValidator, AppStateTracker.EventCallback {



    /**
     * Sends the message-list request; its replies arrive in the one-argument onSuccess and
     * onFailure.
     */
    private InAppMessageRequest fetcher;
    /**
     * Preference store holding the fetch timestamps, the enable flag, layout settings and the
     * per-event-type detail sets.
     */
    private PreferenceStore storage;
    private static BirthdatesAdapter instance;
    private Context context;
    private Handler mainHandler;
    /**
     * Number of retries scheduled since the last reply to the list request; RetryTask increments
     * it and onSuccess(HttpResponse) resets it to zero.
     */
    private AtomicInteger retryCount;
    private AtomicInteger requestCount;
    private Activity activity;
    private Button inAppButton;



    /**
     * Requests each message's form link; its replies arrive in the two-argument onSuccess and
     * onFailure, tagged with the event type.
     */
    private FormLinkRequest formLoader;



    /**
     * These prefixes tag each entry of a cached detail set, because a set keeps no order, so
     * onSuccess can tell start time, end time and action URI apart.
     */
    private static final String PREFIX_START_TS = "_startts";
    private static final String PREFIX_END_TS = "_endts";
    private static final String PREFIX_ACTION_UR = "_actionuri";
    /**
     * Keys for the server-given next fetch time and the time of the last successful fetch, both
     * stored as text in the yyyy-MM-dd'T'HH:mm:ssZZZZZ pattern.
     */
    private static final String NEXT_REQ_TIME_PREF_KEY = "iam_next_req_time";
    private static final String MODIFIED_SINCE_PREF_KEY = "iam_modifiedSince";



    public void onLayoutChanged() {
    }

    @Override
    public void onFailure(HttpResponse response, String eventType) {
        // Only logs; the cached details for this event type stay in storage until the next
        // saveActionDetails for the same type overwrites them.
        PushLogger.debug(UrlBuilder.appendUrl(response, new StringBuilder("Error occurred while fetching formlink for eventType :: ").append(eventType).append(": Error reason :: ")));
        PushLogger.debug(UrlBuilder.appendUrl(response, new StringBuilder("[PIOInApp] Fetch HTML content for InApp message failed. Error: ")));
    }

    @Override
    public void onSuccess(HttpResponse response, String eventType) {
        PushLogger.verbose("PIOIAMM oS FormlinkResp ::" + response.getUrl() + "EventType ::" + eventType);
        PushLogger.debug(UrlBuilder.appendUrl(response, new StringBuilder("[PIOInApp] Response received for fetching HTML content for InApp message. Response: ")));
        // Rebuilds the message from the details saveActionDetails cached under this event type; if
        // the type is null or nothing is cached, the reply is ignored.
        EventData eventData = new EventData();

        if (eventType != null) {
            Set<String> existingActionDetails = storage.getStringSet(eventType);
            if (existingActionDetails != null && existingActionDetails.size() > 0) {
                ArrayList<String> actionDetails = new ArrayList<String>(existingActionDetails);
                if (actionDetails.size() > 0) {
                    for (String eventActionDetail : actionDetails) {
                        PushLogger.verbose("PIOIAMM oS eventActionDetail: " + eventActionDetail);
                        if (eventActionDetail.startsWith(PREFIX_START_TS)) {
                            eventData.setStartTs(eventActionDetail.replace(PREFIX_START_TS, ""));
                        } else if (eventActionDetail.startsWith(PREFIX_END_TS)) {
                            eventData.setExpiryTs(eventActionDetail.replace(PREFIX_END_TS, ""));
                        } else if (eventActionDetail.startsWith(PREFIX_ACTION_UR)) {
                            String remainingUri = eventActionDetail.replace(PREFIX_ACTION_UR, "");
                            String uri = remainingUri.substring(0, remainingUri.indexOf("url"));
                            try {
                                uri = uri + "html=" + URLEncoder.encode(response.getUrl(), "UTF-8");
                            } catch (Exception e) {
                                PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOIAMM oS Exception: ")));
                            }
                            PushLogger.verbose("PIOIAMM oS action uri: " + uri);
                            eventData.setActionUri(uri);
                        }
                    }
                }
                // Removing the cached set means a later reply for the same event type finds
                // nothing and does nothing.
                storage.remove(eventType);
                eventData.setEventType(eventType);
                // saveIamMessage may drop the message, but trackAppOpen runs either way.
                saveIamMessage(eventData);
                trackAppOpen(eventData);
            }
        }
    }

    @Override
    public void onSuccess(HttpResponse response) {
        // Any reply to the list request clears the retry counter, even one that is null or not
        // JSON.
        retryCount.set(0);
        if(response != null){
            PushLogger.debug(UrlBuilder.appendUrl(response, new StringBuilder("PIOIAMM oS JsonResponse for IAM Fetch :: ")));
            try{
                // Parsed only to check that it is JSON; if it is not, neither the modified-since
                // time nor any message is stored.
                new JSONObject(response.getUrl());
                // Recorded before processing, so the 24-hour window in shouldSkipFetch starts at
                // this successful fetch.
                setModifiedSince(PushUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                PushLogger.debug("[PIOInApp] Response received for fetching InApp messages. Response: " + response.getUrl());
                processMessages(response.getUrl());
            }catch (JSONException ex){
                PushLogger.verbose(ex.getMessage());
            }

        }

    }

    private void trackAppOpen(EventData eventData) {

        String eventType = eventData.getEventType();
        String anyText = eventData.getActionUri();
        // Only explicit app-open messages are tracked, and only while the app is in the OPEN
        // state; other types return without action.
        if (eventType.equals("$ExplicitAppOpen")) {
            if (ActivityLifecycleTracker.INSTANCE.getAppState().equals(ActivityLifecycleTracker.AppState.OPEN)) {
                PushLogger.verbose("PIOIAMM tIAM Tracking IAM: " + eventType + ", " + anyText);
                EvdeNorManager.getLegacyInstance(context).trackEvent("$ExplicitAppOpen");
            }
        }
    }

    private void saveIamMessage(EventData eventData) {
        PushLogger.verbose("PIOIAMM sE");
        AppInfo2 trackingManager = AppInfo2.getInstance(context);
        String actionUri = eventData.getActionUri();
        // Only messages with a valid action URI are stored
        if (!TextUtils.isEmpty(actionUri) && PushUtils.isIamUri(context, Uri.parse(actionUri))) {
            // checkEventOverlap may return null, in which case nothing is stored.
            EventData preparedEvent = trackingManager.checkEventOverlap(eventData);
            if (preparedEvent != null) {
                trackingManager.storeEventData(preparedEvent);
            }
        }
    }

    // Accessors used by the retry tasks
    public static AtomicInteger getRetryCount(BirthdatesAdapter adapter) {
        return adapter.retryCount;
    }

    public static void updateNextRequestTime(BirthdatesAdapter adapter, String nextRequestTime) {
        adapter.setNextRequestTime(nextRequestTime);
    }

    public static void loadFormLink(BirthdatesAdapter adapter, String formLink, String tag) {
        adapter.fetchFormLink(formLink, tag);
    }

    /**
     * The handler runs on the main looper, so the delayed FetchTask posted through it runs on the
     * main thread.
     */
    public static Handler getMainHandler(BirthdatesAdapter adapter) {
        return adapter.mainHandler;
    }



    public void fetchMessages() {

        // If In-App fetch is not enabled make a quick return.
        if (isInAppFetchEnabled()) {
            // Expired stored messages are purged on every enabled call, even when the request
            // itself is then skipped.
            purgeExpiredMessages();
            if(shouldSkipFetch()){
                PushLogger.verbose("PIOIAMM fIAM fetching messages ");
                PushLogger.debug("[PIOInApp] Fetch InApp messages initiated.");
                fetcher.fetchMessages();
            }
            else{
                PushLogger.verbose("PIOIAMM fIAM Skipping fetch...");
                PushLogger.debug("[PIOInApp] Not fetching In-App messages. Error: Next-fetch time is not reached.");
            }

        } else {
            PushLogger.verbose("PIOIAMM fIAM In App Msgs fetch is disabled");
            PushLogger.debug("[PIOInApp] Not making In-App messages fetch request as In-App fetch is not enabled or SDK not configured. Call `setInAppMessageFetchEnabled()` to fetch the In-App messages and `configure()` to configure the SDK with correct API Key and Account Token");
        }
    }

    @Override
    public void onFailure(HttpResponse response) {
        PushLogger.verbose("PIOIAMM oF Error while getting messages");
        PushLogger.verbose("PIOIAMM oF Reason: " + response.getUrl());
        PushLogger.debug("[PIOInApp] Fetch InApp messages failed. Error: " + response.getUrl());


        // Only a 429 reply is retried; the retry carries no form link, so FetchTask only clears
        // the next-request time and calls fetchMessages again.
        if(response.getStatusCode() == 429 ) {
            retryFetch(null,null);
        }


    }


    public boolean shouldHideStatusBar() {
        return storage.getBoolean("hide_status_bar", false);
    }

    public int getBannerHeight() {
        return storage.getInt("bannerHeight", 100);
    }

    public Button createCloseButton(Activity activity, InAppMessageType type) {

        Button btnClose;
        RelativeLayout.LayoutParams rlp;
        // A stored button is reused and first detached from its parent, because an Android view
        // can belong to only one parent at a time.
        if (inAppButton != null) {
            if (inAppButton.getParent() != null)
                ((ViewGroup) inAppButton.getParent()).removeView(inAppButton);

            btnClose = inAppButton;
            // Without layout params the width comes from computeButtonWidth, otherwise the old
            // width is kept; the height is 30dp either way.
            if (btnClose.getLayoutParams() == null) {
                rlp = new RelativeLayout.LayoutParams(computeButtonWidth(this.activity, inAppButton),
                        PushUtils.dpToPx(this.activity, 30));
            } else {
                rlp = new RelativeLayout.LayoutParams(inAppButton.getLayoutParams().width,
                        PushUtils.dpToPx(this.activity, 30));
            }
        } else {
            // Create a new Button
            btnClose = new Button(activity);
            btnClose.setBackgroundResource(Drawables.closeButton);
            rlp = new RelativeLayout.LayoutParams(PushUtils.dpToPx(activity, 30),
                    PushUtils.dpToPx(activity, 30));
        }
        // FULLSCREEN gets 10dp above and 6dp to the right, INTERSTITIAL 5dp on both; other types
        // get no margins.
        switch (type) {
            case FULLSCREEN:
                rlp.setMargins(0, PushUtils.dpToPx(context, 10), PushUtils.dpToPx(context, 6), 0);
                break;
            case INTERSTITIAL:
                rlp.setMargins(0, PushUtils.dpToPx(context, 5), PushUtils.dpToPx(context, 5), 0);
                break;
            default:
                break;

        }

        // Anchors the button to the top-right corner of a RelativeLayout parent.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        btnClose.setLayoutParams(rlp);

        return btnClose;
    }

    @Override
    public void onEventTracked(PushEngagement engagement) {
        PushLogger.verbose("PIOIAMM oET " + engagement);

        // Only the three app-open actions start a fetch, and only once the SDK is configured; all
        // other actions are ignored.
        if (SdkConfigManager.INSTANCE.isConfigured() && engagement != null) {

            switch (engagement.getAction()) {
                case "$DeepLinkAppOpen":
                case "$ExplicitAppOpen":
                case "$PushAppOpen":
                    fetchMessages();
                    break;
                default:
                    break;
            }
        }
    }

    private int computeButtonWidth(final Activity activity, final Button btnClose) {
        int maxWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.3);
        int minWidth = PushUtils.dpToPx(activity, 30);

        int width = btnClose.getWidth();
        // A zero width, meaning not yet laid out, yields 30% of the screen width; a width above
        // that cap or under 30dp yields 30dp; otherwise the width is kept. On a 1000px screen the
        // cap is 300px: 0 gives 300, 400 gives 30dp, and 200 stays 200 if it is at least 30dp.
        width = (btnClose.getWidth() == 0) ? maxWidth : (width > maxWidth || btnClose.getWidth() < minWidth) ? minWidth : width;

        return width;
    }

    public static BirthdatesAdapter getInstance(Context context) {
        // Created lazily on the first call; later calls return the same object and ignore their
        // context argument.
        if (null == instance) {
            instance = new BirthdatesAdapter(context);
        }
        return instance;
    }

    private BirthdatesAdapter(Context context) {
        this.context = context;
        this.storage = new PreferenceStore(this.context);
        retryCount = new AtomicInteger();
        retryCount.set(0);
        requestCount = new AtomicInteger();
        requestCount.set(0);
        // Main-looper handler used by RetryTask to post delayed retries.
        mainHandler = new Handler(Looper.getMainLooper());

        // Both requests and AppStateTracker report back to this instance, so app-open events and
        // all replies arrive here.
        fetcher = new InAppMessageRequest();
        fetcher.init(this.context);
        fetcher.setListener(this);

        formLoader = new FormLinkRequest();
        formLoader.init(this.context);
        formLoader.setListener(this);
        AppStateTracker.INSTANCE.addCallback(this);
    }

    private boolean isInAppFetchEnabled() {
        // Fetching counts as enabled unless the flag has been stored as false.
        return storage.getBoolean("inAppFetchEnabled", true);
    }

    public Date getModifiedSince() {
        // Returns null when nothing is stored or the text does not parse in the stored pattern.
        String modifiedSince = storage.getString(MODIFIED_SINCE_PREF_KEY);
        PushLogger.verbose("PIOIAMM gMS modifiedSince: " + modifiedSince);
        if (!TextUtils.isEmpty(modifiedSince)) {
            try {
                return PushUtils.parseDate(modifiedSince, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            } catch (ParseException e) {
                PushLogger.debug("PIOIAMM gMS " + e.getMessage());
            }
        }
        return null;
    }

    private Date getNextRequestTime() {
        String nextRequestTime = storage.getString(NEXT_REQ_TIME_PREF_KEY);
        PushLogger.verbose("PIOIAM gNRTS nextRequestTime: " + nextRequestTime);

        PushLogger.verbose("[PIOInApp] Current date: " + PushUtils.getCurrentIsoDate() + " InApp messages will be next fetched on date: " + nextRequestTime);
        if (!TextUtils.isEmpty(nextRequestTime)) {
            try {
                return PushUtils.parseDate(nextRequestTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            } catch (ParseException e) {
                PushLogger.debug("PIOIAM gNRTS " + e.getMessage());
            }
        }
        return null;
    }

    // Returns true when a fetch is due
    private boolean shouldSkipFetch() {
        boolean fetchMessages = true;
        Date modifiedSince = getModifiedSince();
        Date currentDT = new Date();
        PushLogger.verbose("PIOIAMM iTFF modifiedSince: " + modifiedSince + " | currentDT: " + currentDT);

        Date nextRequestTS = getNextRequestTime();
        PushLogger.verbose("PIOIAMM iTFF nextRequestTS: " + nextRequestTS + " | currentDT: " + currentDT);

        // Within 24 hours of the last successful fetch, a stored next-request time that
        // compareDates ranks at or after now blocks the request. After 24 hours the stored time is
        // cleared and the request goes ahead.
        long hours = PushUtils.elapsedTime(modifiedSince, currentDT, TimeUnit.HOURS);
        if (hours <= 24) {
            nextRequestTS = getNextRequestTime();
            if (nextRequestTS != null && (PushUtils.compareDates(nextRequestTS, currentDT) >= 0)) {
                fetchMessages = false;
            }
        } else {
            setNextRequestTime(null);
        }

        return fetchMessages;
    }

    private String extractFormUrl(Uri uri) {

        // Reads the url query parameter of the action URI; an empty result makes fetchHtmlContent
        // skip the message.
        String value = PushUtils.getUriQueryParam(uri, "url", context);
        PushLogger.debug("PIOIAMM pFLUFAU : " + value);
        return value;
    }

    private List<InAppMessage> parseMessages(String data) {
        //Create array list
        PushLogger.verbose("PIOIAMM sM parseIAMMessages");
        List<InAppMessage> messages = new ArrayList<InAppMessage>();
        if (!TextUtils.isEmpty(data)) {
            PushUtils.logLongString(data);
            try {
                JSONObject response = new JSONObject(data);
                // Store the next request time
                String nextRequestTime = PushUtils.getJsonString(response, "next_req_time");
                // Stored even when missing, replacing any older value; a trailing Z becomes +00:00
                // so the ZZZZZ pattern in getNextRequestTime can parse it.
                setNextRequestTime(!TextUtils.isEmpty(nextRequestTime) ? nextRequestTime.replaceAll("Z$", "+00:00") : nextRequestTime);
                // Add InAppMessage objects to the list
                JSONArray jsonArray = response.optJSONArray("event_actions");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject eventObject = jsonArray.optJSONObject(i);
                        String engagementId = PushUtils.getJsonString(eventObject, "ei");
                        JSONObject pEventObject = eventObject.optJSONObject("p_event_action");
                        String eventType = PushUtils.getJsonString(pEventObject, "event_type");
                        String startTs = PushUtils.getJsonString(pEventObject, "start_ts");
                        startTs = !TextUtils.isEmpty(startTs) ? startTs.replaceAll("Z$", "+00:00") : startTs;
                        String expiryTs = PushUtils.getJsonString(pEventObject, "expiry_ts");
                        expiryTs = !TextUtils.isEmpty(expiryTs) ? expiryTs.replaceAll("Z$", "+00:00") : expiryTs;
                        // The scheme is normalised by rewriteUriScheme before the URI is parsed
                        // into the message.
                        String actionUri = rewriteUriScheme(PushUtils.getJsonString(pEventObject, "action_uri"));
                        InAppMessage message = new InAppMessage();
                        message.setEngagementId(engagementId);
                        message.setIamStartTs(startTs);
                        message.setIamExpiryTs(expiryTs);
                        // A null action URI leaves the message without one.
                        if (actionUri != null) {
                            message.setIamActionUri(Uri.parse(actionUri));
                        }
                        message.setIamEventType(eventType);
                        messages.add(message);
                    }
                }
            } catch (JSONException e) {
                PushLogger.debug("PIOMCM sM " + e.getMessage());
            }
        }
        return messages;
    }

    private String rewriteUriScheme(String uriStr) {
        try {
            Uri uri = Uri.parse(uriStr);
            String scheme = uri.getScheme();

            // When the app-id part of the scheme contains an underscore and yields a non-empty
            // prefix, the scheme becomes pio- plus that prefix; otherwise it is kept. Any
            // exception returns the input unchanged.
            String appIdScheme = PushUtils.extractSchemeAppId(scheme);
            if (!TextUtils.isEmpty(appIdScheme) && appIdScheme.contains("_")) {
                String appIdPrefix = PushUtils.extractAppIdPrefix(appIdScheme);
                if (!TextUtils.isEmpty(appIdPrefix)) {
                    scheme = "pio-" + appIdPrefix;
                }
            }

            return uri.buildUpon().scheme(scheme).build().toString();

        } catch (Exception ex) {
            PushLogger.verbose(ExceptionUtils.format(ex, new StringBuilder("PIOIAMM pAUS Invalid uri: ")));
        }

        return uriStr;
    }


    private void purgeExpiredMessages() {
        PushLogger.verbose("PIOIAMM pEIAM Purging any expired messages ::");
        AppInfo2.getInstance(context).removeExpiredEvents();
    }


    private void fetchHtmlContent(InAppMessage inAppMsg) {

        String formLinkUrl = extractFormUrl(inAppMsg.getIamActionUri());

        if (!TextUtils.isEmpty(formLinkUrl)) {
            PushLogger.debug("FormLink :: " + formLinkUrl);
            PushLogger.debug("[PIOInApp] Fetch HTML content for InApp message, Formlink URL: " + formLinkUrl);
            // Cache action uri with following details
            saveActionDetails(inAppMsg);

            // The details are cached before the request, so the reply tagged with this event type
            // can find them.
            fetchFormLink(formLinkUrl, inAppMsg.getIamEventType());
        } else {
            PushLogger.debug("[PIOInApp] HTML content URL is not available for the InApp message: " + inAppMsg.toString());
        }
    }

    private void setModifiedSince(String currentDate) {
        storage.putString(MODIFIED_SINCE_PREF_KEY, currentDate);
    }

    private void setNextRequestTime(String nextRequestTime) {
        storage.putString(NEXT_REQ_TIME_PREF_KEY, nextRequestTime);
    }

    private void processMessages(String data) {
        List<InAppMessage> inAppMessagesList = new ArrayList<>();
        if (data != null) {
            inAppMessagesList = parseMessages(data);

            // Process app_open in-app message first
            for (InAppMessage msg : inAppMessagesList) {
                if (msg.getIamEventType().equals("$ExplicitAppOpen")) {
                    fetchHtmlContent(msg);
                }
            }
            // Process the rest
            for (InAppMessage msg : inAppMessagesList) {
                fetchHtmlContent(msg);
            }
        }
    }

    private void saveActionDetails(InAppMessage inAppMsg) {
        if (inAppMsg != null) {
            // Cache the startTS, expiryTS, actionUri against the eventType in SP
            String eventType = inAppMsg.getIamEventType();
            // There is one set per event type; a later message with the same type overwrites the
            // earlier set, so only its details remain for replies of that type.
            Set<String> actionDetails = new HashSet<>();

            actionDetails.add(PREFIX_START_TS + inAppMsg.getIamStartTs());
            actionDetails.add(PREFIX_END_TS + inAppMsg.getIamExpiryTs());
            // Stored as the URI's text form, which onSuccess later cuts at its first url.
            actionDetails.add(PREFIX_ACTION_UR + inAppMsg.getIamActionUri());

            storage.putStringSet(eventType, actionDetails);
        }
    }


    /**
     * Also reached from FetchTask to resend a form-link request on retry; an empty link sends
     * nothing.
     */
    private void fetchFormLink(String formLink, String tag) {

        PushLogger.verbose("PIOIAMM fFLIAM formLinkUrl :" + formLink);
        if (!TextUtils.isEmpty(formLink)) {
            formLoader.requestFormLink(formLink, tag);

        } else {
            PushLogger.debug("[PIOInApp] Formlink URL not available to fetch the content.");
        }
    }


    private void retryFetch(String formUrl, String tag){
        // Counts 0 to 5 allow a retry and RetryTask increments the count, so six consecutive 429
        // replies are each retried and a seventh is not, until a reply resets the counter. The new
        // thread only computes the delay and posts FetchTask.
        if (retryCount.get() <= 5)
            new Thread(new RetryTask(this, formUrl,tag)).start();

    }

}
