/*
 * Keeps a local cache of message center inbox messages and decides when to refresh it from the
 * server. An app-open event from AppStateTracker calls fetchMessages, which checks the enabled
 * flag, purges expired rows, applies the 24-hour window and the stored next-request time, then
 * asks MessageCenterFetcher for the ORCL_RI_ALL list. Results come back through onSuccess or
 * onFailure. A JSON object body is parsed by saveMessages into InboxMessage and FormLink rows,
 * while other bodies go to a ResponseCallback keyed by request id. Timestamps live in
 * PreferenceStore, and analytics events go out through DataCollector only when tracking is
 * enabled.
 */
package com.evdenor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import analytics.core.DataCollector;
import analytics.core.Event2;
import core.PushEngagement;
import core.HttpResponse;
import core.PushLogger;
import core.ResponseCallback;
import core.ResponseError;
import core.StringListCallback;
import core.UrlBuilder;
import util.ExceptionUtils;
import util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared singleton that sends fetches through MessageCenterFetcher, takes its results as the
 * RegistrationCallback, and stores messages in the InboxMessage and FormLink tables. Each app open
 * reported through AppStateTracker starts a fetch.
 */
class MessageCenterManager implements RegistrationCallback, AppStateTracker.EventCallback {
    /**
     * Created lazily by getInstance. Later calls ignore their Context argument and return this
     * first instance.
     */
    private static MessageCenterManager instance;

    private Context context;
    private PreferenceStore prefs;

    private AtomicInteger counter;
    private MessageCenterFetcher fetcher;

    /**
     * Maps a request id to the callback that onSuccess and onFailure notify; an id with no entry
     * is skipped.
     */
    private HashMap<String, ResponseCallback> callbacks;
    /**
     * CopyOnWriteArrayList lets notifyMessagesReceived iterate over a snapshot while other threads
     * add or remove listeners.
     */
    private List<StringListCallback> listeners;

    private Map<String, Object> extras;

    private boolean registered;


    // Event tracking strings
    public enum MessageCenterEvent {
        // MC Events
        PIO_MC_FETCH_REQUEST,
        PIO_MC_FETCH_RESPONSE,

        // Message events
        PIO_MC_MSG_FETCHED,
        PIO_MC_MSG_RECEIVED,
        PIO_MC_MSG_SAVED_TO_SDK_CACHE,
        PIO_MC_MSG_READ_FROM_SDK_CACHE,
        PIO_MC_MSG_READY_FOR_DELIVERY,
        PIO_MC_MSG_DELIVERED;
    }

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_MESSAGE_ID = "id";
    private static final String KEY_MESSAGE_CENTER_NAME = "message_center_name";
    private static final String KEY_ICON_URL = "icon_url";
    private static final String KEY_RICHMESSAGE_URL = "richmessage_url";
    private static final String KEY_RICHMESSAGE_HTML = "richmessage_html";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SUBJECT = "subject";
    private static final String KEY_DEEPLINK_URL = "deeplink_url";
    private static final String KEY_CUSTOM_KEY_VALUE_PAIRS = "custom_key_value_pairs";
    private static final String KEY_SENT_TS = "sent_ts";
    private static final String KEY_EXPIRY_TS = "expiry_ts";
    private static final String KEY_FORM_LINK = "form_link";
    private static final String KEY_NEXT_REQ_TS = "next_req_time";
    private static final String KEY_MESSAGES = "messages";

    private static final String KEY_STATUS = "status";


    /**
     * Pattern used to parse and format every stored timestamp; server timestamps that end in Z are
     * rewritten to +00:00 before they are stored.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    // rate limit request time window to 1 hour i.e 1 Hr -> 20 requests
    private int maxRequestsPerHour = 20;
    private Date windowStart = new Date();
    private int requestCount = 0;

    /**
     * Returns date plus the given number of calendar days in DATE_FORMAT. If date does not parse,
     * the Calendar keeps the current time, so the result becomes now plus days. For example, a
     * fetch time T with days 15 gives T plus 15 days.
     */
    private String addDays(String date, int days) {
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(PushUtils.parseDate(date, DATE_FORMAT));
        } catch (ParseException e) {
            PushLogger.verbose("PIOMCM cED " + e.getMessage());
        }

        cal.add(Calendar.DATE, days);

        return PushUtils.formatDate(cal.getTime(), DATE_FORMAT);
    }

    public static MessageCenterManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageCenterManager(context);
        }

        return instance;
    }

    private MessageCenterManager(Context _context) {
        context = _context;

        prefs = new PreferenceStore(context);

        counter = new AtomicInteger();
        counter.set(0);

        fetcher = new MessageCenterFetcher();
        // init creates the fetcher's executor and must run before any fetch; setListener routes
        // its results back to this manager.
        fetcher.init(context);
        fetcher.setListener(this);

        callbacks = new HashMap<>();
        listeners = new CopyOnWriteArrayList<>();
        extras = new HashMap<>();

        registered = false;

        // Register event callbacks
        AppStateTracker.INSTANCE.addCallback(this);
    }

    /**
     * Reads the next request time the server supplied. Returns null when none is stored or it does
     * not parse, and isFetchDue treats null as no restriction.
     */
    private Date getNextRequestTime() {
        String nextRequestTS = prefs.getString(KEY_NEXT_REQ_TS);
        PushLogger.verbose(StringUtils.concat("PIOMCM gNRTS nextRequestTS: ", nextRequestTS));

        if (TextUtils.isEmpty(nextRequestTS)) {
            return null;
        }

        Date date  = null;
        try {
            date = PushUtils.parseDate(nextRequestTS, DATE_FORMAT);
        } catch (ParseException e) {
            PushLogger.verbose("PIOMCM gNRTS " + e.getMessage());
            return null;
        }

        return date;
    }

    /**
     * A fetch is due when more than 24 hours have passed since modifiedSince, the last successful
     * list fetch; in that case the stored next-request time is also cleared. Otherwise the fetch
     * is due unless a next-request time is stored and compareDates of that time against now is
     * zero or more.
     */
    private boolean isFetchDue() {
        Date modifiedSince = getModifiedSince();
        Date currentDate = new Date();
        PushLogger.verbose("PIOMCM iTFF modifiedSince: " + modifiedSince + " | currentDT: " + currentDate);
        PushLogger.verbose("PIOMCM iTFF nextRequestTS: " + getNextRequestTime() + " | currentDT: " + currentDate);

        // MessageCenter SYNC up to 24 hrs Window timespan
        if (PushUtils.elapsedTime(modifiedSince, currentDate, TimeUnit.HOURS) > 24) {
            // next_req_time will be null
            setNextRequestTime(null);

            return true;
        }

        Date nextFetchDate = getNextRequestTime();

        return !(nextFetchDate != null && PushUtils.compareDates(nextFetchDate, currentDate) >= 0);
    }

    /**
     * Sends the distinct message center names from one save to every registered listener.
     */
    private void notifyMessagesReceived(List<String> ids) {
        if (!listeners.isEmpty()) {
            for (StringListCallback listener : listeners) {
                listener.onResult(ids);
            }
        }
    }

    /**
     * Looks up the callback registered for requestId and calls onResponse or onFailure; an empty
     * map or an unknown id does nothing.
     */
    private void notifyCallback(boolean result, String requestId, String value, ResponseError error) {
        if (callbacks != null && callbacks.size() > 0) {
            ResponseCallback callback = callbacks.get(requestId);

            if (callback != null) {
                if (result) {
                    callback.onResponse(requestId, value);
                } else {
                    callback.onFailure(requestId, error);
                }
            }
        }
    }

    /**
     * resetTimestamps and isFetchDue pass null here to clear the server schedule.
     */
    private void setNextRequestTime(String nextRequestTS) {
        PushLogger.verbose(StringUtils.concat("PIOMCM sNRTS nextRequestTS: ", nextRequestTS));

        PushLogger.verbose("[PIOMessageCenter] Current date : "
                + PushUtils.getCurrentIsoDate() + " MessageCenter messages will be next fetched on date: " + nextRequestTS);

        prefs.putString(KEY_NEXT_REQ_TS, nextRequestTS);
    }

    /**
     * Returns the status field of a JSON error body, or null for an empty body or one that is not
     * a JSON object; any exception is swallowed.
     */
    private String parseStatus(String data) {
        String status = null;

        if (!TextUtils.isEmpty(data)) {
            logLong(data);

            try {
                JSONObject jsonObject = new JSONObject(data);

                status = PushUtils.getJsonString(jsonObject, KEY_STATUS);
            } catch (Exception e) {
                // ignore
            }
        }

        return status;
    }

    // Logs long text in chunks of 1000 characters
    private void logLong(String data) {
        if (!TextUtils.isEmpty(data)) {
            // A 2500-character string, for example, logs three pieces: characters 0 to 999, 1000
            // to 1999 and 2000 to 2499. Math.min keeps the last substring inside the string.
            for (int i = 0; i < data.length(); i += 1000) {
                PushLogger.verbose(data.substring(i, Math.min(data.length(), i + 1000)));
            }
        }
    }

    private void deleteExpiredMessages() {
        // Rows expire by their own local expiry_datetime column, set in saveMessages to fetch time
        // plus 15 days for messages and plus 30 days for form links, not by the server's
        // expiry_ts.
        String stmt = "DELETE FROM InboxMessage WHERE datetime('now') > datetime(expiry_datetime)";

        DatabaseHelper.getInstance(context).deleteWhere("InboxMessage", stmt);

        stmt = "DELETE FROM FormLink WHERE datetime('now') > datetime(expiry_datetime)";

        // Delete expired entries form FormLink table
        DatabaseHelper.getInstance(context).deleteWhere("FormLink", stmt);
    }

    /**
     * apiKey must be non-empty and match the configured key, ignoring case, or the whole response
     * is ignored. The next-request time is saved before the messages array is read, so a response
     * with no messages still updates the schedule. Each message becomes one InboxMessage row and
     * one FormLink row, and the distinct message center names are reported once at the end.
     */
    private void saveMessages(String response, String fetchDateTime, String apiKey) {
        PushLogger.verbose(StringUtils.concat("PIOMCM sM request apiKey: ", apiKey));

        String localApiKey = SdkConfigManager.INSTANCE.getApiKey();
        PushLogger.verbose(StringUtils.concat("PIOMCM sM local apiKey: ", localApiKey));

        if (!TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(localApiKey) && apiKey
                .equalsIgnoreCase(localApiKey)) {
            // check if apikey is the same
            PushLogger.verbose("PIOMCM sM Parse json");

            List<String> messageCenterNames = new CopyOnWriteArrayList<>();

            // Parse JSON
            if (!TextUtils.isEmpty(response)) {
                logLong(response);

                try {
                    JSONObject jObject = new JSONObject(response);
                    JSONArray messages = null;

                    String value = PushUtils.getJsonString(jObject, KEY_NEXT_REQ_TS);

                    if (!TextUtils.isEmpty(value)) {
                        // A trailing Z becomes +00:00 so the value fits DATE_FORMAT; for example
                        // ...T10:00:00Z becomes ...T10:00:00+00:00.
                        value = value.replaceAll("Z$", "+00:00");
                    }

                    // set nextRequestTS = value;
                    setNextRequestTime(value);

                    messages = jObject.optJSONArray(KEY_MESSAGES);

                    // A missing or non-array messages key ends processing here, after the schedule
                    // is saved, with no fetch-response event and no listener call.
                    if (messages == null) {
                        // No messages have been fetched
                        return;
                    }

                    Event2 eventMap = new Event2();
                    eventMap.setParam("wt.ev", MessageCenterEvent.PIO_MC_FETCH_RESPONSE.toString());
                    eventMap.setParam("rsys.mc.status", "200");
                    // msgCount is the length of the array as received.
                    eventMap.setParam("rsys.mc.msgCount", messages.length() + "");

                    trackEvent(eventMap);

                    // @formatter:off
                    // insert each fetched message
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject messageObject = messages.optJSONObject(i);

                        String messageIconUrl   = PushUtils.getJsonString(messageObject, KEY_ICON_URL);
                        String messageTxtUrl    = PushUtils.getJsonString(messageObject, KEY_RICHMESSAGE_URL);
                        String messageSubject   = PushUtils.getJsonString(messageObject, KEY_SUBJECT);
                        String messageLink      = PushUtils.getJsonString(messageObject, KEY_DEEPLINK_URL);
                        String messageHTML      = PushUtils.getJsonString(messageObject, KEY_RICHMESSAGE_HTML);
                        String messageId        = PushUtils.getJsonString(messageObject, KEY_MESSAGE_ID);
                        String msgCtrName       = null;
                        String deviceId         = null;
                        String userId           = null;
                        String messageText      = null;
                        String sentDateTime     = null;
                        String expiryDateTime   = null;
                        String formLink         = null;
                        String customKVPairs    = null;

                        trackEngagement(MessageCenterEvent.PIO_MC_MSG_FETCHED.toString(), messageId);

                        messageText = PushUtils.getJsonString(messageObject, KEY_MESSAGE);

                        msgCtrName = PushUtils.getJsonString(messageObject, KEY_MESSAGE_CENTER_NAME);
                        deviceId = PushUtils.getJsonString(messageObject, KEY_DEVICE_ID);
                        userId = PushUtils.getJsonString(messageObject, KEY_USER_ID);
                        formLink = PushUtils.getJsonString(messageObject, KEY_FORM_LINK);
                        sentDateTime = PushUtils.getJsonString(messageObject, KEY_SENT_TS);

                        if (!TextUtils.isEmpty(sentDateTime)) {
                            // Same Z to +00:00 rewrite as for next_req_time.
                            sentDateTime = sentDateTime.replaceAll("Z$", "+00:00");
                        }

                        expiryDateTime = PushUtils.getJsonString(messageObject, KEY_EXPIRY_TS);

                        if (!TextUtils.isEmpty(expiryDateTime)) {
                            // Same Z to +00:00 rewrite, so the stored expiry_ts can be compared
                            // with datetime() in deleteMessagesForUser.
                            expiryDateTime = expiryDateTime.replaceAll("Z$", "+00:00");
                        }

                        JSONObject temp = messageObject.optJSONObject(KEY_CUSTOM_KEY_VALUE_PAIRS);

                        if (temp != null) {
                            customKVPairs = temp.toString();
                        }

                        ContentValues values = new ContentValues();
                        values.put(KEY_ICON_URL, messageIconUrl);
                        values.put(KEY_RICHMESSAGE_URL, messageTxtUrl);
                        values.put(KEY_SUBJECT, messageSubject);
                        values.put(KEY_EXPIRY_TS, expiryDateTime);
                        values.put(KEY_DEEPLINK_URL, messageLink);
                        values.put(KEY_RICHMESSAGE_HTML, messageHTML);
                        values.put(KEY_MESSAGE_ID, messageId);
                        values.put(KEY_SENT_TS, sentDateTime);
                        values.put(KEY_MESSAGE, messageText);
                        values.put(KEY_MESSAGE_CENTER_NAME, msgCtrName);
                        values.put(KEY_DEVICE_ID, deviceId);
                        values.put(KEY_USER_ID, userId);
                        // Local cache expiry, separate from the server's expiry_ts: fetch time
                        // plus 15 days, which deleteExpiredMessages later compares with now.
                        values.put("expiry_datetime", addDays(fetchDateTime, 15));
                        values.put("fetch_datetime", fetchDateTime);
                        values.put(KEY_CUSTOM_KEY_VALUE_PAIRS, customKVPairs);

                        trackEngagement(MessageCenterEvent.PIO_MC_MSG_RECEIVED.toString(), messageId);

                        // An exception partway through the loop jumps to the catch. Messages saved
                        // before it stay saved, and notifyMessagesReceived is not called.
                        DatabaseHelper.getInstance(context).insertRow("InboxMessage", values);

                        trackEngagement(MessageCenterEvent.PIO_MC_MSG_SAVED_TO_SDK_CACHE.toString(), messageId);

                        // form Link table insertRow
                        ContentValues formValues = new ContentValues();
                        formValues.put("messageID", messageId);
                        formValues.put(KEY_FORM_LINK, formLink);
                        // Form links are kept twice as long as messages, 30 days from the fetch.
                        formValues.put("expiry_datetime", addDays(fetchDateTime, 30));

                        DatabaseHelper.getInstance(context).insertRow("FormLink", formValues);

                        // The contains check keeps each name once; a null name can also be added
                        // once.
                        if (!messageCenterNames.contains(msgCtrName)) {
                            messageCenterNames.add(msgCtrName);
                        }
                    }
                    // @formatter:on

                    if (!messageCenterNames.isEmpty()) {
                        notifyMessagesReceived(messageCenterNames);
                    }
                } catch (JSONException | SQLiteException e) {
                    PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOMCM sM ")));
                }
            }
        } else {
            PushLogger.verbose("PIOMCM sM Message received for different apiKey.. ignoring this message");
        }
    }

    /**
     * Finds the user's messages that have no server expiry or are not yet past it, and deletes
     * their FormLink rows by message id. It then deletes every InboxMessage row for the user,
     * expired or not. A null userId becomes the text null in the query through String.valueOf.
     */
    public void deleteMessagesForUser(String userId) {
        // escape quotes so the user id cannot alter the query
        String safeUserId = String.valueOf(userId).replace("'", "''");

        String query = "SELECT * FROM InboxMessage WHERE ((expiry_ts IS NULL OR expiry_ts = '') OR datetime('now') < datetime(expiry_ts)) AND user_id = '"
                + safeUserId + "'";

        List<ContentValues> rows = DatabaseHelper.getInstance(context).queryRaw(query);

        if (rows != null) {
            List<String> messageIds = new ArrayList<>();

            for (ContentValues values : rows) {
                messageIds.add(values.getAsString(KEY_MESSAGE_ID));
            }

            DatabaseHelper.getInstance(context).deleteByIds("FormLink",
                    "messageID", messageIds.toArray(new String[0]));
        }

        DatabaseHelper.getInstance(context).deleteByIds("InboxMessage", "user_id", new
                String[]{userId});
    }

    /**
     * Steps run in this order: enabled check, purge of expired rows, throttle check, then an
     * asynchronous request. Results arrive later through onSuccess or onFailure.
     */
    public void fetchMessages() {
        PushLogger.verbose("PIOMCM fM fetching messages ");

        PushLogger.debug("[PIOMessageCenter] Fetch messages for MessageCenter: ORCL_RI_ALL");

        if (!isMessageCenterEnabled()) {
            PushLogger.verbose("PIOMCM fM Message Center feature is disabled");

            PushLogger.debug("[PIOMessageCenter] Fetch  MessageCenter messages failed. Error: Message Center not enabled. Call setMessageCenterEnabled to fetch the messages.");

            return;
        }

        // delete Expired Messages
        deleteExpiredMessages();

        if (!isFetchDue()) {
            PushLogger.verbose("PIOMCM fM Skipping fetch...");

            PushLogger.debug("[PIOMessageCenter] Not making messages fetch request. Error: Nextfetch time is not reached.");

            return;
        }

        // Every fetch asks for this single fixed name, which the fetcher appends to the base URL.
        String messageCenterName = "ORCL_RI_ALL";

        // Track (PIO_MESSAGECENTER_FETCH_REQUEST)
        Event2 eventMap = new Event2();
        eventMap.setParam("wt.ev", MessageCenterEvent.PIO_MC_FETCH_REQUEST.toString());

        trackEvent(eventMap);

        // Returns at once; the request runs on the fetcher's pool.
        fetcher.fetchMessages(messageCenterName);
    }

    /**
     * Sorts success bodies by shape. A body that parses as a JSON object is a message list, and
     * saving it also records the fetch time as modifiedSince. Any other body lands in the
     * JSONException branch and goes to the callback whose request id is the response's error
     * message.
     */
    @Override
    public void onSuccess(HttpResponse response) {
        // Handle config response
        PushLogger.verbose("PIOMCM oS");

        PushLogger.debug("[PIOMessageCenter] Fetch MessageCenter messages succeeded.");

        if (response != null) {
            PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIOMCM oS response: ")));
        }

        try {
            // Parsed only to test the shape; the object is discarded and saveMessages parses the
            // body again.
            new JSONObject(response.getUrl());

            PushLogger.verbose("PIOMCM oS Message Inbox messages received successfully");

            PushLogger.debug("[PIOMessageCenter] Response received for fetching messages, response: " + response.getUrl());

            // The same fetch time becomes modifiedSince, which restarts the 24-hour window in
            // isFetchDue, and it is also the base for each saved row's local expiry.
            String fetchDateTime = PushUtils.getCurrentDate(DATE_FORMAT);

            // set modifiedSince = fetchDateTime
            setModifiedSince(fetchDateTime);

            // The response's error message field is passed as the apiKey that saveMessages checks
            // against the configured key.
            saveMessages(response.getUrl(), fetchDateTime, response.getErrorMessage());
        } catch (JSONException jsonEx) {
            PushLogger.debug("[PIOMessageCenter] Fetch rich content for inbox message succeeded.");

            notifyCallback(true, response.getErrorMessage(), response.getUrl(), null);
        }
    }

    /**
     * Time of the last successful list fetch, or null when none is stored or it does not parse.
     */
    public Date getModifiedSince() {
        String modifiedSince = prefs.getString("modifiedSince");
        PushLogger.verbose(StringUtils.concat("PIOMCM gLRTS modifiedSince: ", modifiedSince));

        if (TextUtils.isEmpty(modifiedSince)) {
            return null;
        }

        Date date  = null;
        try {
            date = PushUtils.parseDate(modifiedSince, DATE_FORMAT);
        } catch (ParseException e) {
            PushLogger.verbose("PIOMCM gLRTS " + e.getMessage());
            return null;
        }

        return date;
    }

    public void clearMessages() {
        PushLogger.verbose("PIOMCM rMC Clearing db related to messages");

        PushLogger.debug("[PIOMessageCenter] Removed all MessageCenter messages.");

        // The timestamps are reset along with the tables, so the schedule no longer refers to
        // messages that were just deleted.
        resetTimestamps();

        DatabaseHelper.getInstance(context).deleteAll("InboxMessage");
        DatabaseHelper.getInstance(context).deleteAll("FormLink");
    }

    public void resetTimestamps() {
        setNextRequestTime(null);
        setModifiedSince(null);
    }

    /**
     * Read with the store's default for a missing key; fetchMessages returns at once while this is
     * false.
     */
    public boolean isMessageCenterEnabled() {
        return prefs.getBoolean("messageCenterEnabled");
    }


    public boolean isTrackingEnabled() {
        // Defaults to false, so trackEvent and trackEngagement send nothing until the flag is set.
        return prefs.getBoolean("messageCenterTrackingEnabled", false);
    }


    /**
     * The error body is read for a status field, used only for logging and the error detail. A
     * fetch-response event with the HTTP code and a zero count is tracked, then the callback
     * registered under the error-message id receives ERROR_INVALID_RESPONSE_STATUS. modifiedSince
     * and the schedule stay as they were, so the next app open checks the same conditions again.
     */
    @Override
    public void onFailure(HttpResponse response) {
        PushLogger.verbose("PIOMCM oF Error while getting messages");
        String status = parseStatus(response.getUrl());
        PushLogger.verbose("PIOMCM oF Reason: " + status + response.getErrorMessage());

        // Track (PIO_MESSAGECENTER_FETCH_RESPONSE)
        Event2 eventMap = new Event2();
        eventMap.setParam("wt.ev", MessageCenterEvent.PIO_MC_FETCH_RESPONSE.toString());
        eventMap.setParam("rsys.mc.status", response.getStatusCode() + "");
        eventMap.setParam("rsys.mc.msgCount", "0");

        trackEvent(eventMap);

        ResponseError error = ResponseError.ERROR_INVALID_RESPONSE_STATUS;

        error.setDetail(status);

        notifyCallback(false, response.getErrorMessage(), null, error);

        if (!TextUtils.isEmpty(response.getErrorMessage())) {
            PushLogger.debug("[PIOMessageCenter] Fetch MessageCenter messages failed, Error: " + error);
        }
    }

    public void setModifiedSince(String modifiedSince) {
        prefs.putString("modifiedSince", modifiedSince);
    }

    /**
     * Each call that returns false counts as one request. After 20 false results in the current
     * window, the 21st call returns true and leaves the count at 20. This lasts until elapsedTime
     * reports at least one hour since windowStart, which resets the count and starts a new window
     * at now.
     */
    public boolean isRateLimited() {
        // reset counter if window (1 hr) has expired
        Date now = new Date();

        if (PushUtils.elapsedTime(windowStart, now, TimeUnit.HOURS) >= 1) {
            requestCount = 0;
            windowStart = now;
        }

        if (requestCount >= maxRequestsPerHour) {
            return true;
        } else {
            requestCount++;
        }

        return false;
    }


    @Override
    public void onEventTracked(PushEngagement event) {
        PushLogger.verbose("PIOMCM oET " + event);

        // Events are ignored until the SDK configuration is set, and null events are skipped, so
        // app opens before configuration do not fetch.
        if (!SdkConfigManager.INSTANCE.isConfigured() || event == null) {
            return;
        }

        // @formatter:off
        switch (event.getAction()) {
            // Deep link, explicit and push app opens all start a fetch, and fetchMessages still
            // applies its own enabled and timing checks.
            case "$DeepLinkAppOpen":
            case "$ExplicitAppOpen":
            case "$PushAppOpen":
                fetchMessages();

                break;
            default:
                break;
        }
        // @formatter:on
    }

    /**
     * Per-message event that needs tracking to be on and a non-empty messageId. It sends the event
     * name and id through trackEvent, which checks the tracking flag again.
     */
    public void trackEngagement(String event, String messageId) {
        PushLogger.verbose(StringUtils.concat("PIOMCM tMCE ", messageId));

        if (!isTrackingEnabled()) {
            PushLogger.verbose("PIOMCM tMCE Message Center Events Tracking Disabled");

            return;
        }

        if (TextUtils.isEmpty(messageId)) {
            PushLogger.verbose("PIOMCM tMCE Invalid messageId");

            PushLogger.debug("[PIOMessageCenter] messageId is empty, MessageCenter engagement cannot be tracked");

            return;
        }

        Event2 eventMap = new Event2();

        eventMap.setParam("wt.ev", event);
        eventMap.setParam("rsys.mc.messageId", messageId);

        trackEvent(eventMap);
    }

    private void trackEvent(Event2 event) {
        if (!isTrackingEnabled()) {
            PushLogger.verbose("PIOMCM sMCTE Message Center Events Tracking Disabled");

            return;
        }

        if (event == null) {
            PushLogger.verbose("PIOMCM sMCTE Eventmap unavailable");

            return;
        }

        // Every event is tagged as custom and stamped with the current user id before it is sent.
        event.setParam("wt.sys", "custom");
        event.setParam("rsys.mc.userId", UserInfo.INSTANCE.getUserId());

        // @formatter:off
        Map<String, String> eventMap = (Map<String, String>)event.getParams();

        if (eventMap != null) {
            String logData = "PIOMCM sMCTE";

            // Builds only the log text; the event itself is sent unchanged.
            logData = eventMap.containsKey("wt.ev") ? StringUtils.concat("PIOMCM sMCTE Sending ", eventMap.get("wt.ev")) : logData;

            logData = eventMap.containsKey("rsys.mc.messageid") ? logData + " for messageId " + eventMap.get("rsys.mc.messageid") : logData;

            PushLogger.verbose(logData);
        }
        // @formatter:on
        DataCollector.getInstance().sendImmediate(event);
    }
}
