/*
 * Schedules periodic sending of stored events through EventSender tasks on the given executor, and
 * offers one-off sends. Batch size and interval come from ConfigSetting. A CoreConfig observer
 * reloads them and restarts the schedule when a sending-related setting changes, and cancels it
 * when the endpoint configuration is no longer valid. Periodic sending starts only with a valid
 * endpoint and an enabled BirthdatesAdapter; pause and resume cancel and reschedule the task and
 * pass the state to it.
 */
package analytics.core;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.request.UserSession;

import logging.Logger2;

import org.json.JSONArray;

final class EventSender2 {

    private final CoreConfig config;
    private final EventManager eventManager;
    private final HealthStatus healthStatus;
    private final ScheduledExecutorService executor;
    private int batchSize;
    private int intervalMillis;
    private ScheduledFuture scheduledTask;
    private EventSender sendTask;
    private boolean paused;
    Boolean cachedFlag;

    public EventSender2(CoreConfig config, EventManager eventManager, HealthStatus healthStatus, ScheduledExecutorService executorService) {
        this.config = config;
        this.eventManager = eventManager;
        this.healthStatus = healthStatus;
        this.executor = executorService;

        loadSettings();

        config.addObserver(new Observer() {
            @Override
            public void update(Observable obs, Object data) {
                UserSession Object = (UserSession) data;
                // This check runs before the setting filter, so any config change while the
                // endpoint is invalid stops the schedule.
                if (!hasValidEndpoint() && scheduledTask != null) {
                    scheduledTask.cancel(false);
                    return;
                }

                if (Object == ConfigSetting.MAX_PERSISTED_EVENTS ||
                        Object == ConfigSetting.AUTO_SEND_THRESHOLD_PERCENT ||
                        Object == ConfigSetting.SEND_INTERVAL_MILLIS ||
                        Object == ConfigSetting.END_POINT_CONFIG ||
                        Object == ConfigSetting.MODULES) {
                    Logger2.debug("ORAEventSender", "Updating configuration & re-initiating event sender.");
                    loadSettings();

                    if (scheduledTask != null) {
                        // cancel(false) lets a send that is already running finish.
                        scheduledTask.cancel(false);
                    }
                    // A new task is created so it picks up the current paused flag.
                    sendTask = new EventSender(false, EventSender2.this.config, EventSender2.this.healthStatus, EventSender2.this.eventManager, EventSender2.this.paused);

                    if (BirthdatesAdapter.getInstance(EventSender2.this.config.getContext()).isEnabled()) {
                        scheduledTask = EventSender2.this.executor.scheduleAtFixedRate(sendTask,
                                0, EventSender2.this.intervalMillis, TimeUnit.MILLISECONDS);
                    }
                }
            }
        });

        sendTask = new EventSender(false, config, healthStatus, eventManager, paused);
        if (hasValidEndpoint() && BirthdatesAdapter.getInstance(config.getContext()).isEnabled()) {
            scheduledTask = executor.scheduleAtFixedRate(
                    sendTask, 0, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    private boolean hasValidEndpoint() {
        try {
            ConfigSetting endPointConfigObject = ConfigSetting.END_POINT_CONFIG;
            String rawConfig = endPointConfigObject.getRawValue();
            JSONArray ja = new JSONArray(rawConfig);
            // Requires an array that parses, is non-empty and passes the setting's token check.
            // Any exception, including a missing or malformed value, counts as invalid.
            return ja.length() > 0 && endPointConfigObject.isValidToken(rawConfig);
        } catch (Exception e) {
            Logger2.severe("ORAEventSender", e.getMessage());
            return false;
        }
    }

    private void dispatchBatch(boolean ignoreHealth, boolean runAsync, int batchSize) {
        EventSender sender = new EventSender(ignoreHealth, config, this.healthStatus, this.eventManager, paused, batchSize);
        if (runAsync) {
            DataCollector.getInstance().submitTask(sender);
        } else {
            // Runs on the calling thread.
            sender.doWork();
        }
    }

    private void loadSettings() {
        // Batch size is the store limit times the threshold weight, truncated: a limit of 1000
        // with a weight of 0.75 gives 750.
        batchSize = (int) (ConfigSetting.MAX_PERSISTED_EVENTS.getCount()
                * ConfigSetting.AUTO_SEND_THRESHOLD_PERCENT.getWeight());

        intervalMillis = ConfigSetting.SEND_INTERVAL_MILLIS.getCount();
    }

    public HealthStatus getHealthStatus() {
        return healthStatus;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;

        if (null != scheduledTask) {
            scheduledTask.cancel(false);
        }
        sendTask.pause();
        Logger2.debug("ORAEventSender", "EventSender paused");
    }

    public void resume() {
        if (!BirthdatesAdapter.getInstance(config.getContext()).isEnabled() ||
                !DataCollector.getInstance().isCrossSiteEnabled()) {
            return;
        }

        paused = false;

        if (null != scheduledTask) {
            scheduledTask.cancel(false);
        }

        // With an initial delay of 0, a send runs at once on resume.
        scheduledTask = executor.scheduleAtFixedRate(
                sendTask, 0, intervalMillis, TimeUnit.MILLISECONDS);

        sendTask.resume();
        Logger2.debug("ORAEventSender", "EventSender resumed");
    }

    public void sendExcessEvents() {
        int storeCount = eventManager.getStoredCount();
        if (storeCount >= batchSize) {
            // Sends only what exceeds the batch size: with 900 stored and a batch size of 750, it
            // dispatches 150 synchronously.
            int excessCount = storeCount - batchSize;
            dispatchBatch(false, false, excessCount);
            Logger2.info("ORAEventSender", "Sending extra events from store.");
        }
    }


    public void sendEvent(Event2 event2) {
        // Hands the single event to its own EventSender, submitted through DataCollector.
        EventSender eventSender = new EventSender(config, healthStatus, paused, event2);
        DataCollector.getInstance().submitTask(eventSender);
    }


    public void sendBatch(boolean ignoreHealth, boolean runAsync) {
        // A batch size of -1 is passed through to EventSender unchanged.
        dispatchBatch(ignoreHealth, runAsync, -1);
    }
}
