package com.evdenor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import util.StringUtils;
import core.EventType;
import core.PushEngagement;
import core.PushLogger;
import core.RequestParamsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manager class to track engagements in local storage.
 *
 */
public enum AppStateTracker {
    /**
     * Single shared instance; context and storage are only set by init, so storage and database
     * methods expect init to have run.
     */
    INSTANCE;

    public interface EventCallback {
        void onEventTracked(PushEngagement event);
    }

    /**
     * An instance of {@link android.content.Context}
     */
    private Context context;

    /**
     * An instance of {@link LocalStorage}
     */
    private LocalStorage storage;

    /**
     * An instance of {@link BatchRequestManager}
     */
    private BatchRequestManager pluginStore;

    /**
     * Registered plugins providing request parameters
     */
    private List<RequestParamsProvider> plugins;

    /**
     * Extra event parameters collected from plugins
     */
    private Map<String, String> eventExtras;

    /**
     * Registered event callbacks
     */
    private List<EventCallback> callbacks;

    /**
     * Default constructor
     */
    AppStateTracker() {
        PushLogger.verbose("PIOEM");

        // Plugins may be added from any thread; callbacks use a copy-on-write list so tracking can
        // iterate while callbacks are added.
        plugins = Collections.synchronizedList(new ArrayList<RequestParamsProvider>());
        eventExtras = new HashMap<String, String>();
        callbacks = new CopyOnWriteArrayList<EventCallback>();
    }

    /**
     * Save batch id into local storage.
     *
     * @param id - unique batch id
     */
    private void saveBatchId(int id) {
        storage.putInt("PIOBatchIDStorageKey", id);
    }

    /**
     * Save event id into local storage.
     *
     * @param id - unique event id
     */
    private void saveEventId(String id) {
        storage.putString("PIOEventIDStorageKey", id);
    }

    /**
     * Insert collected data in local datastore
     *
     * @param engagement {@link PushEngagement}
     * @return true if insert was successful
     */
    private boolean insertEvent(PushEngagement engagement) {
        boolean result = false;

        // Extras are rebuilt for every event so plugin data reflects the moment of insertion.
        populateExtras();

        String extras = null;
        // An explicit label always wins; plugin extras are stored only when the label is null and
        // at least one extra was collected.
        if (engagement.getLabel() == null && eventExtras != null && !eventExtras.isEmpty()) {
            extras = PushUtils.mapToQueryString(eventExtras, false);
        } else {
            extras = engagement.getLabel();
        }

        PushLogger.verbose(StringUtils.concat("PIOEM sE extras: ", extras));

        ContentValues values = new ContentValues();
        // Column mapping must mirror toEvents: data is stored as sessionID and value as timestamp.
        values.put("eventID", engagement.getEngagementId());
        values.put("eventName", engagement.getAction());
        values.put("sessionID", engagement.getData());
        values.put("timestamp", engagement.getValue());
        values.put("extra", extras);

        try {
            // SQLite errors are logged and reported as false; other exceptions propagate to the
            // caller.
            result = DatabaseHelper.getInstance(context).insertRow("events", values);
        } catch (SQLiteException se) {
            PushLogger.debug("PIOEM sE error: " + se.getMessage());
        }
        PushLogger.verbose("PIOEM sE result: " + result);

        return result;
    }

    /**
     * Convert batch of events to content values
     *
     * @param batch {@link EventBatch}
     * @return batch as {@link ContentValues}
     */
    private ContentValues batchToValues(EventBatch batch) {
        if (batch == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        // Column names must match those read back in getNextBatch.
        values.put("batchID", batch.getBatchId());
        values.put("startEventID", batch.getFirstEventId());
        values.put("endEventID", batch.getLastEventId());
        values.put("retryCount", batch.getCreatedTime());
        values.put("sendTimestamp", batch.getLastSyncTime());

        return values;
    }

    /**
     * Convert events queried from db into a list of events.
     *
     * @param rows - retrieved from local db
     * @return list of {@link PushEngagement}
     */
    private List<PushEngagement> toEvents(List<ContentValues> rows) {
        List<PushEngagement> events = null;
        if (rows != null) {
            events = new ArrayList<PushEngagement>();
            PushEngagement event;
            for (ContentValues row : rows) {
                event = new PushEngagement();
                event.setEngagementId(row.getAsString("eventID"));
                event.setAction(row.getAsString("eventName"));
                event.setLabel(row.getAsString("extra"));
                event.setData(row.getAsString("sessionID"));
                event.setValue(row.getAsString("timestamp"));
                events.add(event);
            }
        }
        return events;
    }

    /**
     * Load events from local storage as a batch
     *
     * @return {@link EventBatch}
     */
    private EventBatch loadBatch() {
        EventBatch batch = null;

        int batchLimit = SdkConfigManager.INSTANCE.getBatchLimit();

        List<ContentValues> rows = null;
        try {
            // At most batchLimit event rows are read into one batch.
            rows = DatabaseHelper.getInstance(context).queryLimited("events", batchLimit);
        } catch (SQLiteException se) {
            PushLogger.debug("PIOEM cB error: " + se.getMessage());
        }

        // With no stored events the result is null and no batch id is consumed.
        if (rows != null && !rows.isEmpty()) {
            int nextBatchId = nextBatchId();
            batch = new EventBatch();
            batch.setBatchId(nextBatchId);
            batch.setEvents(toEvents(rows));
        }

        return batch;
    }

    /**
     * Delete bulk of events
     *
     * @param events - list of {@link PushEngagement}
     */
    private boolean deleteEvents(List<PushEngagement> events) {
        boolean result = false;
        if (events != null && !events.isEmpty()) {
            try {
                String[] eventIds = toEventIds(events);
                result = DatabaseHelper.getInstance(context).deleteByIds("events", "eventID", eventIds);
            } catch (SQLiteException se) {
                PushLogger.debug("PIOEM dE error: " + se.getMessage());
            }
        }
        return result;
    }

    /**
     * Convert a list of events to array of event ids
     *
     * @param events - list of {@link PushEngagement}
     */
    private String[] toEventIds(List<PushEngagement> events) {
        String[] eventIds = null;
        if (events != null) {
            eventIds = new String[events.size()];
            for (int index = 0; index < events.size(); ++index) {
                eventIds[index] = events.get(index).getEngagementId();
            }
        }
        return eventIds;
    }

    /**
     * Adds the default plugin provided by {@link PushUtils}, if available.
     *
     * @param context - Application Context
     */
    public void registerDefaultPlugin(Context context) {
        if (context == null) {
            PushLogger.warn("PIOEM rCP Context missing.. call init");
            return;
        }

        Object plugin = PushUtils.getLocationManagerInstance(this.context);

        if (null != plugin) {
            plugins.add((RequestParamsProvider) plugin);
        }
    }

    /**
     * Function to add a callback for all event request
     *
     * @param callback - EventCallback implementation
     */
    public void addCallback(EventCallback callback) {
        PushLogger.verbose("PIOEM rEL");
        if (callbacks != null && !callbacks.contains(callback)) {
            PushLogger.verbose("PIOEM rEL Adding: ".concat(callback.getClass().getSimpleName()));
            callbacks.add(callback);
        }
    }

    /**
     * Save batch into local db
     *
     * @param batch {@link EventBatch}
     * @return true if insert was successful
     */
    public boolean saveBatch(EventBatch batch) {
        boolean isSuccessful = false;
        if (batch != null) {
            ContentValues values = batchToValues(batch);
            try {
                isSuccessful = DatabaseHelper.getInstance(context).insertRow("batches", values);
            } catch (SQLiteException se) {
                PushLogger.debug("PIOEM sB error: " + se.getMessage());
            }
        }
        return isSuccessful;
    }

    /**
     * Stores the event in local storage, unless it is an app open event, and
     * notifies all registered callbacks.
     *
     * @param engagement {@link PushEngagement}
     **/
    public void trackEvent(PushEngagement engagement) {
        if (engagement == null) {
            PushLogger.verbose("PIOEM tE event null");
            return;
        }

        PushLogger.verbose(StringUtils.concat("PIOEM tE ", engagement.getAction()));
        String eventAction = engagement.getAction();
        // Empty actions and the three app open actions, compared case-insensitively, are never
        // stored but are still passed to the callbacks below.
        if (!TextUtils.isEmpty(eventAction)
                && !eventAction.equalsIgnoreCase("$ExplicitAppOpen")
                && !eventAction.equalsIgnoreCase("$PushAppOpen")
                && !eventAction.equalsIgnoreCase("$DeepLinkAppOpen")) {
            insertEvent(engagement);
        }

        if (callbacks != null) {
            PushLogger.verbose("PIOEM tE CallbackList not null");

            // Callbacks run even when the insert failed; the copy-on-write list is iterated as a
            // snapshot.
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                EventCallback callback = (EventCallback) iterator.next();
                PushLogger.verbose("PIOEM tE Callback: ".concat(callback.getClass().getSimpleName()));
                callback.onEventTracked(engagement);
            }
        }
    }

    /**
     * Delete batch of events from local db
     *
     * @param batch {@link EventBatch}
     * @return true if delete operation was successful
     */
    public boolean deleteBatch(EventBatch batch) {
        boolean isSuccessful = false;

        if (batch != null) {
            List<PushEngagement> events = batch.getEvents();
            // A batch without loaded events is filled from the database using its first and last
            // event ids.
            if (events == null || events.isEmpty()) {
                events = getBatchEvents(batch);
            }

            PushLogger.verbose("PIOEM dB events: " + events);

            boolean isDeleted = deleteEvents(events);
            // The batch row is removed only after its events were deleted, so a failed event
            // delete leaves the batch in place. A null event list makes deleteEvents return false,
            // so isEmpty is never reached on null.
            if (isDeleted && !events.isEmpty()) {
                try {
                    isSuccessful = DatabaseHelper.getInstance(context).deleteById("batches", "batchID", batch.getBatchId());
                } catch (SQLiteException se) {
                    PushLogger.debug("PIOEM dB error: " + se.getMessage());
                }

                if (!isSuccessful) {
                    PushLogger.verbose("PIOEM dB Unable to delete batch");
                }
            }
        }
        return isSuccessful;
    }

    /**
     * Generate and save next batch id
     */
    public int nextBatchId() {
        // A stored value of zero or less restarts at 101; otherwise it increments, e.g. 101
        // becomes 102. The id is saved before it is returned, so every call consumes one.
        // Integer.MAX_VALUE wraps to a negative value, and the call after that restarts at 101.
        int nextId = storage.getInt("PIOBatchIDStorageKey");
        if (nextId > 0) {
            ++nextId;
        } else {
            nextId = 101;
        }
        saveBatchId(nextId);

        return nextId;
    }

    /**
     * Generate and save next event id
     */
    public String nextEventId() {
        // Event ids are kept as strings; empty or non-positive values restart at 10001, and a
        // non-numeric stored value makes parseInt throw NumberFormatException.
        String nextId = storage.getString("PIOEventIDStorageKey");
        if (!TextUtils.isEmpty(nextId)) {
            int id = Integer.parseInt(nextId);
            if (id > 0) {
                ++id;
            } else {
                id = 10001;
            }
            nextId = String.valueOf(id);
        } else {
            nextId = String.valueOf(10001);
        }
        saveEventId(nextId);

        return nextId;
    }

    /**
     * Get events associated with a batch
     *
     * @param batch {@link EventBatch}
     * @return List of corresponding events
     */
    public List<PushEngagement> getBatchEvents(EventBatch batch) {
        List<PushEngagement> events = null;
        if (batch != null) {
            List<ContentValues> rows = null;
            try {
                // Events are looked up by the id range between the batch's first and last event
                // ids.
                String[] eventIds = new String[]{batch.getFirstEventId(), batch.getLastEventId()};
                rows = DatabaseHelper.getInstance(context).queryRange("events", "eventID", eventIds);
            } catch (SQLiteException se) {
                PushLogger.debug("PIOEM gBE error: " + se.getMessage());
            }
            if (rows != null) {
                events = toEvents(rows);
            }
        }
        return events;
    }

    /**
     * Get next batch from local storage
     *
     * @return {@link EventBatch}
     */
    public EventBatch getNextBatch() {
        // May return a batch read from storage, a newly loaded batch, or null when neither batches
        // nor events are stored.
        EventBatch batch = new EventBatch();
        List<ContentValues> list = null;
        try {
            // Only one stored batch is taken at a time; IllegalStateException from the query is
            // also logged rather than thrown.
            list = DatabaseHelper.getInstance(context).queryLimited("batches", 1);
        } catch (SQLiteException|IllegalStateException se) {
            PushLogger.debug("PIOEM gCB error: " + se.getMessage());
        }
        if (list != null && !list.isEmpty()) {
            ContentValues row = list.get(0);
            batch.setBatchId(row.getAsInteger("batchID"));

            String[] extent = new String[]{row.getAsString("startEventID"), row.getAsString("endEventID")};
            batch.setFirstEventId(extent[0]);
            batch.setLastEventId(extent[1]);

            batch.setCreatedTime(row.getAsInteger("retryCount"));
            batch.setLastSyncTime(row.getAsInteger("sendTimestamp"));

            List<ContentValues> batchEvents = null;
            try {

                batchEvents = DatabaseHelper.getInstance(context).queryRange("events", "eventID", extent);
            } catch (SQLiteException se) {
                PushLogger.debug("PIOEM gCB error: " + se.getMessage());
            }

            batch.setEvents(toEvents(batchEvents));

            // Persist the batch again
            saveBatch(batch);
        } else {
            // No stored batch: a new one is built from pending events and is not saved here.
            batch = loadBatch();
        }

        return batch;
    }

    /**
     * Initializes central pluginStore and context instances
     *
     * @param context - Application Context
     */
    public void init(Context context) {
        PushLogger.verbose("PIOEM init");

        // Only the first call initialises; later calls, even with another context, change nothing.
        if (this.context == null) {
            this.context = context;

            pluginStore = BatchRequestManager.getInstance();
            pluginStore.init(this.context);

            storage = new LocalStorage(context);

            registerDefaultPlugin(this.context);
        }
    }

    /**
     * Queries the row state of the events table in the local datastore
     *
     * @return result of the events table check, false on error
     */
    public boolean hasPendingEvents() {
        boolean status = false;
        try {
            // Returns whatever hasRows reports for the events table; false also when the query
            // fails.
            status = DatabaseHelper.getInstance(context).hasRows("events");
        } catch (SQLiteException se) {
            PushLogger.debug("PIOEM iEAFS error: " + se.getMessage());
        }

        return status;
    }

    /**
     * Collects the event parameters of all registered plugins into the event extras.
     */
    public void populateExtras() {
        PushLogger.verbose("PIOEM pED");

        if (eventExtras != null) {
            // Cleared first so values collected for a previous event are not reused. When plugins
            // return the same key, the later plugin's value wins.
            eventExtras.clear();
        }

        PushLogger.verbose("PIOEM pED dumping event data..");
        for (RequestParamsProvider plugin : plugins) {
            Map<String, String> eventData = plugin.buildParams(EventType.EVENT);

            if (eventData != null) {
                for (Map.Entry<String, String> entry : eventData.entrySet()) {
                    eventExtras.put(entry.getKey(), entry.getValue());
                    PushLogger.verbose("PIOEM pED [" + entry.getKey() + ", " + entry.getValue() + " ]");
                }
            }
        }
    }

}
