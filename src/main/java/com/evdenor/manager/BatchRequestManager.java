package com.evdenor.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import core.PushEngagement;
import core.HttpResponse;
import core.PushLogger;
import core.RegionEvent;
import core.ServerRequestType;
import core.UrlBuilder;
import util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete implementation of a {@link BaseRequestManager}.
 */
final class BatchRequestManager extends BaseRequestManager implements AppStateTracker.EventCallback {

    /**
     * Singleton instance.
     */
    private static BatchRequestManager instance;

    /**
     * The batch whose request is in flight. onResponse deletes this batch or saves it again, so it
     * must not change before the response arrives.
     */
    private EventBatch currentBatch;

    /**
     * Only allow upto 1 sync task.
     */
    private boolean syncInProgress;

    /**
     * Whether a sync is already scheduled.
     */
    private boolean syncScheduled;

    /**
     * Batching {@link Object} lock.
     */
    private Object lock = BatchRequestManager.class;

    /**
     * Private constructor needed by Singleton pattern.
     */
    private BatchRequestManager() {
    }

    /**
     * Logs event Batch deletion from offline storage.
     *
     * @param batch Batch that is attempted to delete.
     */
    private void logBatchDeletion(EventBatch batch) {
        // Same deletion as logBatchDeletionStatus. Only the log text differs.
        final boolean deleteResult = AppStateTracker.INSTANCE.deleteBatch(batch);
        if (deleteResult) {
            PushLogger.verbose("PIOBatReqM cBSF Batch successfully deleted: " + batch.getBatchId());
        } else {
            PushLogger.verbose("PIOBatReqM cBSF Unable to delete batch: " + batch.getBatchId());
        }
    }

    /**
     * Logs Batch delete operation's status from offline storage.
     */
    private void logBatchDeletionStatus(EventBatch batch) {
        final boolean deleteResult = AppStateTracker.INSTANCE.deleteBatch(batch);
        if (deleteResult) {
            PushLogger.verbose("PIOBatReqM cBSS Batch successfully deleted");
        } else {
            PushLogger.verbose("PIOBatReqM cBSS Unable to delete batch");
        }
    }

    /**
     * JSON creation for Batch Event request.
     *
     * @param events list contains Batch events.
     */
    private String buildBatchJson(final List<PushEngagement> events) {
        try {
            JSONObject payload = new JSONObject();
            JSONObject global = new JSONObject();
            // The timestamp includes milliseconds and the zone offset.
            global.put("sent_at", PushUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
            global.put("client_id", PushDeviceManager.INSTANCE.getDeviceId());
            JSONArray eventArray = new JSONArray();
            for (PushEngagement appEvent : events) {
                JSONObject jsonEvent = new JSONObject();
                jsonEvent.put("type", appEvent.getAction());
                jsonEvent.put("id", appEvent.getEngagementId());
                // Every event gets the current user ID at send time, not the ID from when it was
                // tracked.
                jsonEvent.put("user_id", UserInfo.INSTANCE.getUserId());
                jsonEvent.put("timestamp", appEvent.getValue());
                jsonEvent.put("session_id", appEvent.getData());
                final String extra = appEvent.getLabel();
                PushLogger.verbose("PIOBatReqM cJFE extra: " + extra);
                //Transform Attributes from String into JSON
                if (!TextUtils.isEmpty(extra)) {
                    // The label is a query string, and each key becomes a JSON attribute. An empty
                    // label adds no "attributes" key.
                    final Map<String, Object> queryMap = PushUtils.parseQueryToMap(extra);
                    JSONObject jsonAttributes = new JSONObject(queryMap);
                    jsonEvent.put("attributes", jsonAttributes);
                }
                eventArray.put(jsonEvent);
            }
            payload.put("global", global);
            payload.put("events", eventArray);

            String batchPayload = payload.toString();
            PushLogger.verbose("PIOBatReqM cJFE " + batchPayload);
            return batchPayload;
        } catch (JSONException e) {
            // Returning null means the request is sent with a null payload.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prepares {@link EventBatch} payload.
     *
     * @param batch Batch object
     * @return Payload for {@link EventBatch}
     */
    private String getBatchRequestPayload(final EventBatch batch) {
        PushLogger.verbose("PIOBatReqM gBSRP");
        List<PushEngagement> listEvents = batch.getEvents();
        PushLogger.verbose("PIOBatReqM gBSRP events: " + listEvents);
        return listEvents != null ? buildBatchJson(listEvents) : null;
    }

    /**
     * Returns singleton instance of this class.
     *
     * @return Returns singleton instance of this class.
     */
    public static BatchRequestManager getInstance() {
        if (instance == null) {
            instance = new BatchRequestManager();
        }
        return instance;
    }

    /**
     * Generates a new {@link Runnable} for the caller.
     *
     * @return Sync batches runnable object.
     */
    private Runnable createSyncRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Syncs run on the main looper under the class-object lock, so only one
                // syncBatches body runs at a time.
                synchronized (lock) {
                    syncBatches();
                }
            }
        };
    }

    private void scheduleSync() {
        // Check if any sync is scheduled
        if (!syncScheduled) {
            // Stays true until a response arrives or a sync path clears it. Until then, further
            // calls post nothing.
            syncScheduled = true;
            // Otherwise add a new Handler message
            new Handler(Looper.getMainLooper())
                .postDelayed(createSyncRunnable(), 1);
        }
    }

    @Override
    public void onResult(final boolean status) {
        // Nothing to do here
    }

    /**
     * Handles the response of a batch request: removes an accepted batch from offline storage and
     * keeps a failed one, with one more retry counted, for the next sync.
     *
     * @param status response from API call.
     */
    @Override
    public void onResponse(final HttpResponse status) {
        syncInProgress = false;
        // Both flags are cleared first, so a new sync can start once this response is handled.
        syncScheduled = false;

        PushLogger.debug(UrlBuilder.appendUrl(status, new StringBuilder("PIOBatReqM oARR")));

        // A failed batch is saved with its retry count (held in createdTime) raised, and
        // syncBatches deletes it once that count is over the retry limit.
        if (status.getStatusCode() == 202 || status.getStatusCode() == 200) {
            logBatchDeletionStatus(currentBatch);
        } else {
            currentBatch.setCreatedTime(currentBatch.getCreatedTime() + 1);
            AppStateTracker.INSTANCE.saveBatch(currentBatch);
        }
    }

    /**
     * Initiates Batch object.
     *
     * @param application application object
     */
    @Override
    public void init(final Context application) {
        super.init(application);
        PushDeviceManager.INSTANCE.init(application);
        UserInfo.INSTANCE.init(application);
        // From here on, every tracked event reaches onEventTracked.
        AppStateTracker.INSTANCE.addCallback(this);
    }

    /**
     * Interface to receive events on being tracked.
     *
     * @param event {@link PushEngagement} that is to be tracked.
     */
    @Override
    public void onEventTracked(final PushEngagement event) {
        PushLogger.verbose("PIOBatReqM oET " + event);
        if (event == null) {
            PushLogger.verbose("PIOBatReqM oET event null");
            return;
        }

        final String action = event.getAction();
        PushLogger.verbose(StringUtils.concat("PIOBatReqM oET ", action));

        // Only geofence and beacon entry or exit actions trigger a sync, matched without regard to
        // case. Other events wait for one of these.
        if (!TextUtils.isEmpty(action)
            && (action.equalsIgnoreCase(RegionEvent.GEOFENCE_ENTRY.toString())
                || action.equalsIgnoreCase(RegionEvent.GEOFENCE_EXIT.toString())
                || action.equalsIgnoreCase(RegionEvent.BEACON_ENTRY.toString())
                || action.equalsIgnoreCase(RegionEvent.BEACON_EXIT.toString()))) {
            scheduleSync();
        }
    }

    /**
     * Returns the URL to use for flushing the current {@link EventBatch}s.
     *
     * @return Url string
     */
    public String getBatchUrl() {
        return SdkConfigManager.INSTANCE.buildRequestUrl(
            ServerRequestType.TYPE_BATCH);
    }

    /**
     * Sync Batch events.
     */
    public void syncBatches() {
        PushLogger.verbose("PIOBatReqM sB");
        // Offline, nothing is sent. The scheduled flag is left as it is.
        if (!NetworkMonitor.INSTANCE.isConnected()) {
            syncInProgress = false;
            return;
        }

        AppStateTracker appStateTracker = AppStateTracker.INSTANCE;

        // With nothing pending, both flags are reset so the next region event can schedule again.
        if (!appStateTracker.hasPendingEvents()) {
            syncInProgress = false;
            syncScheduled = false;
            return;
        }

        PushLogger.verbose("PIOBatReqM sB Events available for sync");

        // If request is not in progress, proceed else return
        if (!syncInProgress) {

            PushLogger.debug("PIOBatReqM sB Request now in progress");
            syncInProgress = true;
        } else {
            // Add to the list of scheduled handlers
            scheduleSync();
            return;
        }

        EventBatch nextBatch = appStateTracker.getNextBatch();
        if (nextBatch != null) {
            int retryCount = SdkConfigManager.INSTANCE.getRetryCount();
            // A batch over this limit is deleted without being sent.
            if (nextBatch.getCreatedTime() > retryCount) {
                syncInProgress = false;
                syncScheduled = false;
                logBatchDeletion(nextBatch);
            } else {
                PushLogger.verbose("PIOBatReqM sB Sync Batch");
                syncBatch(nextBatch);
            }
        }
    }

    /**
     * Sync Batches and sends the corresponding request.
     *
     * @param batch {@link EventBatch}
     */
    private void syncBatch(final EventBatch batch) {
        currentBatch = batch;

        currentBatch.setLastSyncTime((int) (System.currentTimeMillis()));

        if (currentBatch != null) {
            List<PushEngagement> deviceEvents = currentBatch.getEvents();
            // Events not held in memory are loaded from storage. setEvents then also fills in the
            // first and last event ids.
            if (deviceEvents == null || deviceEvents.isEmpty()) {
                deviceEvents = AppStateTracker.INSTANCE.getBatchEvents(currentBatch);
                currentBatch.setEvents(deviceEvents);
            }

            if (currentBatch.getEvents() == null || currentBatch.getEvents().isEmpty()) {
                PushLogger.verbose("PIOBatReqM syB No events to fetch so deleting from local storage");
                // The empty batch is deleted, and the code still goes on to build and send a
                // request for it.
                logBatchDeletionStatus(currentBatch);
            }

            final String url = getBatchUrl();
            PushLogger.debug(StringUtils.concat("PIOBatReqM syB Request Url: ", url));
            // Without a URL the batch cannot be sent, so it is deleted and both flags are cleared.
            if (url == null) {
                syncInProgress = false;
                syncScheduled = false;
                logBatchDeletionStatus(currentBatch);
            } else {
                final String payload = getBatchRequestPayload(currentBatch);
                final HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("httpRequestUrl", url);
                requestParams.put("payload", payload);
                requestParams.put("httpRequestContentType", "application/json");
                requestParams.put("httpRequestHeaderAccept", "application/json");
                requestParams.put("httpRequestType", "POST");
                sendRequest(requestParams);
            }
        }
    }
}
