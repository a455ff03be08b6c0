/*
 * Keeps in-app event rules that arrive in push intents and fires each one when a matching app
 * event is tracked inside its time window. onIntent parses the "p_event_action" JSON extra into
 * EventData. checkEventOverlap then decides by start time whether it replaces an existing rule,
 * and storeEventData writes four LocalStorage keys per event name. onEventTracked looks up the
 * rule by the event's action name and checks that the current time lies between start and expiry.
 * If it does, it enqueues a one-time worker with the action URI and event name, then deletes the
 * rule so it fires once. The constructor registers the instance with AppStateTracker, which
 * delivers the tracked events.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.work.Data;
import config.ConfigKeyUtils;
import core.PushEngagement;
import core.PushLogger;
import inapp.EventData;
import util.StringUtils;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

class AppInfo2 implements AppStateTracker.EventCallback,
        InteractionHandler.PushListener {
    private LocalStorage persistence;
    /**
     * Lazily created singleton. Only the context from the first getInstance call is stored and
     * used for WorkManager and LocalStorage.
     */
    private static AppInfo2 instance = null;
    private Context context;

    public static AppInfo2 getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo2(context);
        }

        return instance;
    }

    /**
     * The presence of the _startts key alone decides whether a rule exists. The other three fields
     * are read as stored, and null is returned when no rule is stored for the name.
     */
    private EventData getEventData(String eventName){
        PushLogger.verbose(StringUtils.concat("PIOLEP getEventData: ",eventName));

        if (persistence.contains(ConfigKeyUtils.buildKey(eventName, "_startts"))) {
            PushLogger.verbose("PIOLEP mPersistenceManager.containsKey: " + eventName + "_startts");
            EventData ed = new EventData();
            ed.setEventType(eventName);
            ed.setActionUri(persistence.getString(ConfigKeyUtils.buildKey(eventName, "_actionuri")));
            ed.setExpiryTs(persistence.getString(ConfigKeyUtils.buildKey(eventName, "_endts")));
            ed.setStartTs(persistence.getString(ConfigKeyUtils.buildKey(eventName, "_startts")));
            ed.setNotifId(persistence.getString(ConfigKeyUtils.buildKey(eventName, "_notifid")));
            return ed;
        } else {
            return null;
        }
    }
    /**
     * A null rule, or a start or expiry that fails to parse, gives false, so such a rule is never
     * removed here. Expiry is inclusive: with expiry at 10:00:00 and now at 10:00:00, the result
     * is true.
     */
    private boolean isEventExpired(EventData eventData){
        if (eventData != null) {
            try {
                Date startTS = PushUtils.parseDate(eventData.getStartTs(),
                        "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                Date expiryTS = PushUtils.parseDate(eventData.getExpiryTs(),
                        "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                Date currentTime = new Date(System.currentTimeMillis());
                PushLogger.verbose("PIOLEP startTS: " + startTS + ", expiryTS: " + expiryTS + ", currenTime: " + currentTime);

                if (currentTime.getTime() >= expiryTS.getTime()) {
                    return true;
                } else {
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Both ends of the window are inclusive. With start 09:00, expiry 10:00 and now 10:00, the
     * rule fires. A parse failure returns false, so a rule with a bad timestamp never fires.
     */
    private boolean isTimeForEvent(EventData eventData){
        PushLogger.verbose("PIOLEP isTimeForEvent: "+eventData);
        String startTime = eventData.getStartTs();
        String expiryTime = eventData.getExpiryTs();
        try {
            Date startTS = PushUtils.parseDate(startTime,
                    "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            Date expiryTS = PushUtils.parseDate(expiryTime,
                    "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            Date currentTime = new Date(System.currentTimeMillis());
            PushLogger.verbose("PIOLEP startTS: "+startTS+", expiryTS: "+expiryTS+", currenTime: "+currentTime);
            if (startTS.getTime() <= currentTime.getTime() && currentTime.getTime() <= expiryTS.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * getString throws JSONException when action_uri, expiry_ts, start_ts or event_type is
     * missing, and that case returns null. Only URIs that PushUtils.isIamUri accepts become rules.
     * The notification id is the current System.nanoTime value as text.
     */
    private EventData parseEventJson(String action) {
        PushLogger.verbose(StringUtils.concat("PIOLEP parseEventJSON ::", action));
        try {
            JSONObject data = new JSONObject(action);
            String actionURI = data.getString("action_uri");
            if (!TextUtils.isEmpty(actionURI)) {
                boolean isIamUri = PushUtils.isIamUri(context, Uri.parse(actionURI));
                if (isIamUri) {
                    String expiryTS = data.getString("expiry_ts");
                    String startTS = data.getString("start_ts");
                    String eventType = data.getString("event_type");
                    String notifid = String.valueOf(System.nanoTime());
                    EventData iam = new EventData();
                    iam.setNotifId(notifid);
                    iam.setExpiryTs(expiryTS);
                    iam.setStartTs(startTS);
                    iam.setActionUri(actionURI);
                    iam.setEventType(eventType);
                    return iam;
                }
            }
        } catch (JSONException e) {
            PushLogger.verbose("Exception parsing IAM ::"+e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes all four keys written by storeEventData for this event name. This deletes the whole
     * rule.
     */
    private void removeEventData(String eventName){
        PushLogger.verbose(StringUtils.concat("PIOLEP removeEventData ", eventName) );
        persistence.remove(ConfigKeyUtils.buildKey(eventName, "_startts"));
        persistence.remove(ConfigKeyUtils.buildKey(eventName, "_endts"));
        persistence.remove(ConfigKeyUtils.buildKey(eventName, "_notifid"));
        persistence.remove(ConfigKeyUtils.buildKey(eventName, "_actionuri"));

    }
    @Override
    public void onIntent(Context context, Intent intent) {
        PushLogger.verbose("PIOLEP PushMessageReceived");
        if(intent.hasExtra("p_event_action")){
            String eventAction = intent.getStringExtra("p_event_action");

            // Intents without the extra, or with an empty value, are ignored. A rule is stored
            // only if it parses and checkEventOverlap does not reject it.
            if(!TextUtils.isEmpty(eventAction)) {
                EventData iamData = parseEventJson(eventAction);
                PushLogger.verbose("PIOLEP eventAction: " + iamData);
                if (iamData != null) {
                    EventData ruleToStore = checkEventOverlap(iamData);
                    if (ruleToStore != null) {
                        storeEventData(ruleToStore);
                    }
                }
            }
        }
    }

    /**
     * compareIsoDateStrings(stored, incoming) picks the winner. A negative or zero result keeps
     * the incoming rule, and a positive result returns null so the stored rule stays. For example,
     * stored start 08:00 and incoming 09:00 gives a negative result, so the incoming rule is
     * stored. A null result, or no stored rule, also returns the incoming rule. The lock covers
     * only this lookup, not the later store in onIntent.
     */
    public EventData checkEventOverlap(EventData iamData){
        synchronized (this) {

            PushLogger.verbose("PIOLEP checkEventOverlap");
            String eventName = iamData.getEventType();
            if (persistence.contains(ConfigKeyUtils.buildKey(eventName, "_startts"))) {
                PushLogger.verbose("PIOLEP mPersistenceManager.containsKey: "+eventName+"_startts");
                String storedTS = persistence.getString(ConfigKeyUtils.buildKey(eventName, "_startts"));
                String currentTS = iamData.getStartTs();
                Integer result = PushUtils.compareIsoDateStrings(storedTS, currentTS);
                PushLogger.verbose("PIOLEP compareTimestamp result: "+result);
                if (result != null) {
                    if (result < 0) {
                        // storedTS is earlier: Store the new TS overwriting the stored TS
                        return iamData;
                    } else if (result > 0) {
                        // storedTs is later: do nothing
                        return null;
                    } else {
                        return iamData;
                    }
                }
            }
        }

        return iamData;
    }

    public void removeExpiredEvents() {
        PushLogger.verbose("PIOLEP rAEE ");
        // Only keys that contain all three suffixes qualify. For each, "_startts" is stripped to
        // get the name passed to getEventData, and the rule is deleted once isEventExpired reports
        // it expired.
        for (String key : persistence.getAll().keySet()) {
            if (key.contains("_startts") && key.contains("_endts") && key.contains("_actionuri")) {
                key = key.replace("_startts", "");
                EventData evd = getEventData(key);
                if (isEventExpired(evd)) {
                    removeEventData(key);
                }
            }
        }

    }
    /**
     * An existing rule for the same event name is removed first, then all four fields are written.
     * The new rule fully replaces the old one and no fields from it are kept.
     */
    public void storeEventData(EventData eventData) {
        PushLogger.verbose("PIOLEP storeEventData");
        String eventName = eventData.getEventType();
        if(persistence.contains(ConfigKeyUtils.buildKey(eventName, "_startts"))) {
            removeEventData(eventName);
        }

        //store Event rule
        persistence.putString(ConfigKeyUtils.buildKey(eventName, "_startts"),eventData.getStartTs());
        persistence.putString(ConfigKeyUtils.buildKey(eventName, "_endts"),eventData.getExpiryTs());
        persistence.putString(ConfigKeyUtils.buildKey(eventName, "_notifid"),eventData.getNotifId());
        persistence.putString(ConfigKeyUtils.buildKey(eventName, "_actionuri"),eventData.getActionUri());

    }

    @Override
    public void onEventTracked(PushEngagement appEvent) {
        PushLogger.verbose("PIOLEP onEventTracked ");

        if (appEvent != null){
            String eventName = appEvent.getAction();
            PushLogger.verbose(StringUtils.concat( "PIOLEP onEventTracked: ", eventName));
            // The tracked action name is the lookup key, so it must equal the event_type that was
            // stored from the push.
            if (!TextUtils.isEmpty(eventName)) {
                EventData eventData = getEventData(eventName);
                PushLogger.verbose("PIOLEP eventAction: " + eventData);
                if (eventData != null) {
                    if (isTimeForEvent(eventData)) {

                        PushLogger.verbose("PIOLEP call URLHandlerWorker");
                        // The action URI and event name are passed as worker input under the keys
                        // "evdenor_uri" and "evdenor_event_type".
                        Data inputData = new Data.Builder().putString("evdenor_uri", eventData.getActionUri()).putString("evdenor_event_type", eventName).build() ;

                        // Enqueue the task
                        OneTimeWorkRequest urlHandlerRequest =
                                new OneTimeWorkRequest.Builder(OCXUrlHandlerWorker.class)
                                        .setId(UUID.randomUUID())
                                        .setInputData(inputData)
                                        .build();
                        // Enqueuing only schedules the work, and WorkManager runs it later. The
                        // rule is deleted right after, so the next tracked event with this name
                        // finds no rule until a new push stores one.
                        final WorkManager taskScheduler = WorkManager.getInstance(context);
                        taskScheduler.enqueue
                                (urlHandlerRequest);

                        removeEventData(eventName);
                    }
                }
            }
        }

    }

    /**
     * persistence is always null on a new instance, so storage is always created. Registering with
     * AppStateTracker here means that from the first getInstance call on, tracked events reach
     * this instance.
     */
    private AppInfo2(Context context) {
        PushLogger.verbose ("PIOLEP init");
        this.context = context;
        if(persistence==null) {
            PushLogger.verbose("PIOLEP PIOPERM initialized");
            persistence = new LocalStorage(context);
        }
        AppStateTracker.INSTANCE.addCallback(this);
    }
}
