/*
 * Sends analytics event batches to every configured collection endpoint in turn, as a Task whose
 * doWork runs one send window unless paused. A window takes either the single pending event or a
 * batch read from the EventManager, takes the next endpoint from the queue built from config, and
 * transmits it through TrackingManager within that endpoint's retry count. SendCallback then moves
 * the same batch on to the next endpoint after a success or a data rejection. When the endpoints
 * run out it removes the batch from the store, clears it and, in oneShot mode, opens another
 * window to drain the remaining events.
 */
package analytics.core;

import java.io.IOException;
import java.util.Date;

import app.request.ResultCallback;
import endpoint.EndpointConfig;
import errors.DataException;
import errors.RetryableException;
import http.RequestBuilder;
import http.Response;
import http.ResponseCallback;
import util.ItemQueue;
import logging.Logger2;

final class EventSender extends Task<Void> {
    private ItemQueue<EndpointConfig> queue;
    private final CoreConfig config;
    private HealthStatus health;
    private boolean paused;
    private Event2 pendingEvent = null;
    private EventBatch batch;
    private boolean oneShot;
    private EventManager eventManager;
    private int batchLimit;

    public EventSender(
            CoreConfig coreConfiguration,
            HealthStatus health,
            boolean startPaused,
            Event2 pendingEvent
    ) {
        // Pending-event form: no EventManager, oneShot or batch limit is set, so sendWindow and
        // prepareBatch must take the pending path.
        this.config = coreConfiguration;
        this.health = health;
        this.paused = startPaused;
        this.pendingEvent = pendingEvent;
        initQueue();
        batch = new EventBatch(coreConfiguration.getContext());
    }

    public EventSender(
            boolean once,
            CoreConfig coreConfiguration,
            HealthStatus health,
            EventManager store,
            boolean startPaused
    ) {
        // A limit of -1 loses to the per-send setting in prepareBatch's max, so that setting
        // decides the batch size.
        this(once, coreConfiguration, health, store, startPaused, -1);
    }

    public EventSender(
            boolean once,
            CoreConfig coreConfiguration,
            HealthStatus health,
            EventManager store,
            boolean startPaused,
            int eventLimit
    ) {
        this.oneShot = once;
        this.eventManager = store;
        this.health = health;
        this.config = coreConfiguration;
        this.paused = startPaused;
        this.batchLimit = eventLimit;
        initQueue();
        batch = new EventBatch(coreConfiguration.getContext());
    }

    private void addHeaders(RequestBuilder request) {
        request.addHeader("Accept", "*/*");
        request.addHeader("ORA-Client-Time", String.valueOf((new Date()).getTime()));
        request.addHeader("Connection", "Close");
        request.addHeader("Content-Type", "application/gzip");
    }

    private EventBatch prepareBatch(boolean withPending) {
        if (withPending) {
            // The pending event is added only while the batch is empty, so when SendCallback calls
            // prepareBatch(true) for the next endpoint, the same single event is resent instead of
            // being appended again.
            if (batch.size() == 0) {
                String connectionType = DeviceInfo2.getConnectionType(config.getContext());
                pendingEvent.setParam("wt.ct", connectionType);
                batch.addEvent(System.currentTimeMillis(), pendingEvent);
            }

        } else {
            // For example, with a per-send setting of 50: a oneShot sender with 120 stored events
            // takes 50 and one with 10 stored takes 10; otherwise the max followed by the min
            // gives 50.
            int maxEvents = Math.max(batchLimit, ConfigSetting.EVENTS_PER_SEND.getCount());
            maxEvents = oneShot ? eventManager.getStoredCount() : maxEvents;
            maxEvents = Math.min(maxEvents, ConfigSetting.EVENTS_PER_SEND.getCount());
            batch = eventManager.getEventBatch(maxEvents);
        }
        return batch;
    }

    private void initQueue() {
        queue = new ItemQueue<>();
        // With no endpoints configured the queue stays empty.
        if (config.getCollectionEndpoints() == null) {
            return;
        }
        for (EndpointConfig endpoint : config.getCollectionEndpoints()) {
            queue.add(endpoint);
        }
    }

    private void sendWindow() {
        boolean hasPendingEvent = (pendingEvent != null);
        // && binds tighter than ||, so the window is skipped when there is neither a pending event
        // nor a stored event, or when health fails. Short-circuiting means a pending-event sender
        // never calls its null eventManager.
        if (!hasPendingEvent && eventManager.getStoredCount() <= 0 || !health.isHealthy()) {
            Logger2.info("ORATaskEventSender", "Skipping send window due to no events, low battery, or no network connection");
        } else {
            EventBatch currentBatch = prepareBatch(hasPendingEvent);
            // A null or empty batch ends the window without sending anything.
            if (currentBatch != null && currentBatch.size() > 0) {
                EndpointConfig endpoint = queue.next();
                if (endpoint != null) {
                    dispatch(endpoint, currentBatch, new SendCallback(hasPendingEvent));
                }
            }
        }
    }

    private void transmit(final EndpointConfig endpoint, final EventBatch batch, final int retriesLeft, final ResultCallback callback) {
        // The retry count falls by one on each retryable error. For example, an endpoint retry
        // count of 3 allows three attempts, and the call at 0 reports ORA_SEND_EXCEPTION.
        if (retriesLeft == 0) {
            callback.onResult(ResultStatus.FAIL, AccountConfig.ORA_SEND_EXCEPTION, null);
            return;
        } else if (endpoint == null) {
            // A null endpoint pauses the collector's shared dispatcher, not this sender, before
            // reporting INVALID_CONFIG.
            DataCollector.getInstance().pauseDispatch();
            callback.onResult(ResultStatus.FAIL, AccountConfig.INVALID_CONFIG, null);
            return;
        }
        // The connection type is written on every event just before each attempt, overwriting the
        // value prepareBatch set for a pending event.
        String ct = DeviceInfo2.getConnectionType(config.getContext());
        for (int index = 0; index < batch.size(); index++) {
            batch.getEvent(index).setParam("wt.ct", ct);
        }
        RequestBuilder request = new RequestBuilder(endpoint.getUrl().toString(), batch.toJson());
        request.setRetryCount(2);
        request.setCompressed(true);
        request.setTimeout(0);
        addHeaders(request);
        new TrackingManager(request, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                // A null response calls no callback.
                if (response == null) {
                    return;
                }
                Logger2.info("ORATaskEventSender", "ORA Events Response " + response.getStatusCode() + "  --- " + response.getBody());
                if (response.getError() == null) {
                    callback.onResult(ResultStatus.SUCCESS, null, null);
                } else if (response.getError() instanceof DataException) {
                    callback.onResult(ResultStatus.FAIL, AccountConfig.ORA_SEND_DATA_EXCEPTION, response.getError());
                } else if (response.getError() instanceof RetryableException) {
                    transmit(endpoint, batch, retriesLeft - 1, callback);
                }
            }
        }).doWork();
    }

    private void sendIfValid(EndpointConfig endpoint, EventBatch currentBatch, ResultCallback callback) {
        // A retry count of zero skips this endpoint entirely; a missing URL pauses the collector's
        // dispatcher and also skips it.
        if (endpoint.getRetryCount() == 0) {
            return;
        } else if (endpoint.getUrl() == null) {
            DataCollector.getInstance().pauseDispatch();
            return;
        }
        dispatch(endpoint, currentBatch, callback);
    }

    private void dispatch(EndpointConfig endpoint, EventBatch currentBatch, ResultCallback callback) {
        transmit(endpoint, currentBatch, endpoint.getRetryCount(), callback);
    }

    @Override
    public boolean isGated() {
        return true;
    }

    @Override
    public NetworkMonitor.TaskKind getDebugEvent() {
        return NetworkMonitor.TaskKind.INITIATE_EVENT_SEND;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public Void doWork() {
        if (!paused) {
            sendWindow();
        }
        return null;
    }

    public class SendCallback implements ResultCallback {
        /**
         * True when the batch holds the pending event rather than stored events; it receives
         * hasPendingEvent from sendWindow.
         */
        boolean retry;

        public SendCallback(boolean retry) {
            this.retry = retry;
        }

        private void finishSend() {
            // Stored batches are removed only after the last endpoint is done; the pending event
            // was never stored, so nothing is removed for it.
            if (!retry) eventManager.removeBatch(batch);
            batch.clear();
            // A oneShot sender keeps opening windows until one finds no stored events, health
            // fails or a send chain stops early.
            if (oneShot) sendWindow();
        }

        @Override
        public void onResult(ResultStatus status, AccountConfig endpointCode, Exception exception) {
            // Network failures stop the chain silently. The batch is neither removed nor cleared,
            // so stored events remain for a later window.
            if (exception instanceof IOException) {
                Logger2.warn("ORATaskEventSender", "Events transmission paused due to Network unavailability.");
                return;
            }
            // A data rejection counts like a success: the chain advances and the batch is removed
            // at the end rather than resent. Other failures end the chain without cleanup.
            if (status == ResultStatus.SUCCESS || endpointCode == AccountConfig.ORA_SEND_DATA_EXCEPTION) {
                EndpointConfig nextEndpoint = queue.next();
                if (nextEndpoint == null) {
                    finishSend();
                } else if (retry) {
                    sendIfValid(nextEndpoint, prepareBatch(true), this);
                } else {
                    dispatch(nextEndpoint, batch, this);
                }
            }
        }
    }
}
