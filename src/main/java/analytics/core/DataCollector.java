/*
 * Serves as the single process-wide entry point that turns app calls into analytics events and
 * routes them into the pipeline. setApplication must run first: it builds the single instance,
 * whose constructor loads CoreConfig, creates the session tracker, event store and sender, and
 * hands the config to EventFactory. Each track method builds an Event2 through EventFactory.
 * sendRequest then adds common params and timestamps and queues a ListenerTask on the
 * single-thread scheduler, while trackError and sendImmediate run ProcessEventTask on the calling
 * thread. Referrer checks and deep links feed campaign events and session values through the same
 * paths.
 */
package analytics.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import listeners.EventListener;
import listeners.ListenerRegistry;
import logging.Logger2;

public class DataCollector {
    /**
     * Set once by initialize under the class lock; getInstance throws until then, so
     * setApplication must come before any other use.
     */
    private static DataCollector instance;
    protected CoreConfig config;
    private EventManager store;
    private EventSender2 dispatcher;
    private SessionTracker session;
    private HashMap<String, ArrayList<EventListener>> listeners;
    /**
     * Runs listener callables for ListenerTask; created lazily in sendRequest and replaced
     * whenever it is found null or shut down.
     */
    private ExecutorService executor;
    /**
     * One thread runs every Task passed to submit, so queued tasks run one at a time in submission
     * order. It is initialized at declaration, so it already exists when the constructor submits
     * its first task.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private DataCollector(Context context) {
        // Queued before config and the other components exist, so it may run on the scheduler
        // thread while the rest of the constructor is still running.
        submit(new MyTripsRepository(context));
        initConfig(context);
        initComponents(context);
        // Until this assignment EventFactory.applyConfig returns early, so events built earlier
        // carry no IP mask flag or extra params from the factory.
        EventFactory.config = config;
    }

    /**
     * Adds the common params and timestamps, then runs ProcessEventTask on the caller's thread,
     * bypassing the scheduler and listeners. trackError uses this path so an error is processed
     * before the call returns.
     */
    private Map<String, String> dispatchSync(Event2 event) {
        addCommonParams(event);
        addTimestamps(event);

        new ProcessEventTask(
            event,
            config,
            getSession(),
            getStore(),
            getSender()
        ).doWork();

        return event.getParams();
    }

    private void waitForReferrer(PreferenceStore referrerStore) {
        // Polls every 10 ms. For example, a timeout setting of 100 gives a counter of 11; the loop
        // sleeps while the counter goes 11 down to 0 and breaks at -1, so it waits at most about
        // 120 ms.
        int sleepCounter = ConfigSetting.REFERRER_CHECK_TIMEOUT_MILLIS.getCount() / 10 + 1;
        while (!referrerStore.hasKey("referrer")) {
            if (sleepCounter-- < 0) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Logger2.error("ORABaseDataCollector", "InterruptedException when Thread sleep in waitForReferrer: ", e);
                // Restores the interrupt flag; the loop keeps polling until the key appears or the
                // counter runs out.
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                Logger2.error("ORABaseDataCollector", "RuntimeException when Thread sleep in waitForReferrer: ", e);
            }
        }
    }


    private void addCommonParams(Event2 event) {
        if (config == null)
            return;
        // parseBoolean matches "true" in any letter case, and the value is read through toString,
        // so either a Boolean or a String setting works.
        if (Boolean.parseBoolean(config.getConfigValue("ora_dc_mask_ip_enabled").toString()))
            event.setParam("dcsipa", "1");
        // The configured extra params are merged into every event; a null or empty map adds
        // nothing.
        HashMap<String, String> extraParams = (HashMap<String, String>) config.getConfigValue("ora_dc_extra_params");
        if (extraParams != null && !extraParams.isEmpty()) event.addParams(extraParams);
    }

    private static synchronized Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return ActivityLifecycleTracker.getInstance();
    }

    public static synchronized DataCollector getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Acme must be initialized with a call to ORABaseDataCollector.setApplication(Application)");
        }
        return instance;
    }

    @Deprecated
    public static synchronized DataCollector getInstanceFrom(Context context) {
        if (instance == null) {
            // Lazily does the full setApplication setup, including lifecycle registration,
            // starting from any context.
            setApplication((Application) context.getApplicationContext());
        }
        return instance;
    }

    private static synchronized void initialize(Context context) {
        // Checking under the class lock keeps a second or concurrent call from building another
        // instance.
        if (instance == null) {
            instance = new DataCollector(context);
        }
    }

    private void initComponents(Context context) {
        DeviceInfo2.initialize(context);
        session = new SessionTracker(context, config);
        store = new EventManager(context, config);
        HealthStatus health = new HealthStatus(context, config);
        dispatcher = new EventSender2(config, store, health, scheduler);
        dispatcher.cachedFlag = false;
        listeners = createListenerMap();
    }

    private void initConfig(Context context) {
        CoreConfig configuration = new CoreConfig(context);
        configuration.refreshAllConfigs();
        config = configuration;
    }

    private HashMap<String, ArrayList<EventListener>> createListenerMap() {
        // Gives every registered listener name an empty list up front, so ListenerTask finds a
        // list rather than null for known names. It also assigns the field directly, besides
        // returning it.
        listeners = new HashMap<>();
        for (String event : ListenerRegistry.names()) {
            listeners.put(event, new ArrayList<EventListener>());
        }
        return listeners;
    }

    private void sendReferrerCampaign(String referrer) {
        Event2 event = new Event2();
        // Parsed referrer params are added first, so the fixed keys set after them overwrite any
        // parsed key with the same name. The result is sent through trackCustom as a
        // /CampaignReferrer event.
        event.addParams(ConfigUtils.parseReferrer(referrer));
        event.setParam("wt.dl", "61");
        event.setParam("wt.sys", "referrer");
        event.setParam("dcsref", referrer);
        event.setParam("wt.fr", referrer);
        trackCustom(new ApiClient("/CampaignReferrer", "Campaign Referrer", "Referrer Check", event.getParams()));
    }

    public static void setApplication(Application application) {
        initialize(application.getApplicationContext());
        // Unregistering before registering keeps repeated calls from adding the same callbacks
        // twice, as long as getLifecycleCallbacks returns the same object each time.
        application.unregisterActivityLifecycleCallbacks(getLifecycleCallbacks());
        application.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
    }

    private void addTimestamps(Event2 event) {
        // Fills only missing values, so a caller-supplied wt.ets timestamp or wt.dl value is kept.
        if (!event.hasParam("wt.ets")) {
            event.setParam("wt.ets", String.valueOf(System.currentTimeMillis()));
        }

        if (!event.hasParam("wt.dl")) {
            event.setParam("wt.dl", "61");
        }
    }

    public Map<String, String> trackPause(String name, Map<String, String> extras) {
        Event2 m = EventFactory.pauseEvent(name, extras);
        sendRequest(m);
        return m.getParams();
    }

    public Map<String, String> trackResume(String name, Map<String, String> extras) {
        Event2 m = EventFactory.resumeEvent(name, extras);
        sendRequest(m);
        return m.getParams();
    }

    public Map<String, String> trackStart(String name, Map<String, String> extras) {
        Event2 m = EventFactory.startEvent(name, extras);
        sendRequest(m);
        if (ConfigSetting.SEND_SCREEN_VIEW_WITH_ACTIVITY_VIEW_ENABLED.isActive()) {
            // The caller's extras map gains wt.cg_n here, after startEvent has already read it,
            // and that same map then goes to the screen view. A null map is replaced so that put
            // has a target.
            if (extras == null) {
                extras = new HashMap<>();
            }
            extras.put("wt.cg_n", "triggered by automatic event");
            trackScreenView(name, null, extras);
        }
        return m.getParams();
    }

    public Map<String, String> trackEnd(String name, Map<String, String> extras) {
        Event2 m = EventFactory.endEvent(name, extras);
        sendRequest(m);
        return m.getParams();
    }

    public Map<String, String> trackBackground(String name, Map<String, String> extras) {
        Event2 m = EventFactory.backgroundEvent(name, extras);
        sendRequest(m);
        return m.getParams();
    }

    public Map<String, String> trackForeground(String name, Map<String, String> extras) {
        Event2 m = EventFactory.foregroundEvent(name, extras);
        sendRequest(m);
        return m.getParams();
    }

    public Map<String, String> trackError(String name, String msg, Map<String, String> extras) {
        Event2 m = EventFactory.errorEvent(name, msg, extras);
        dispatchSync(m);
        return m.getParams();
    }

    public Map<String, String> trackStartup(String name, Map<String, String> extras) {
        Event2 m = EventFactory.startupEvent(name, extras);
        sendRequest(m);
        return m.getParams();
    }

    @Deprecated
    public Map<String, String> trackCustom(ApiClient apiClient) {
        Event2 m = EventFactory.customEvent(apiClient);
        sendRequest(m);
        return m.getParams();
    }

    /**
     * Returns the params of the event as submitted. ListenerTask may later replace the event with
     * a listener's result, so the returned map is not necessarily what is finally processed.
     */
    public Map<String, String> sendRequest(final Event2 request) {
        addCommonParams(request);
        addTimestamps(request);

        // Checked at each submission so ListenerTask receives a live executor.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // synchronous is false here; the task runs later on the scheduler thread, after any tasks
        // queued before it.
        submit(new ListenerTask(
                request,
                config,
                getSession(),
                getStore(),
                getSender(),
                executor,
                listeners,
                false
        ));

        return request.getParams();
    }

    public Map<String, String> sendImmediate(final Event2 e) {
        addCommonParams(e);
        addTimestamps(e);

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // Runs on the calling thread with the final flag set to true, unlike dispatchSync, which
        // uses the five-argument form.
        new ProcessEventTask(
            e,
            config,
            session,
            getStore(),
            dispatcher,
            true
        ).doWork();
        return e.getParams();
    }

    public Map<String, String> trackPushOpen(String name, String title, Map<String, String> extras) {
        Event2 m = EventFactory.pushOpenEvent(name, title, extras);
        sendRequest(m);
        return m.getParams();
    }

    public Map<String, String> trackScreenView(String name, String id, Map<String, String> extras) {
        Event2 m = EventFactory.screenViewEvent(name, id, extras);
        sendRequest(m);
        return m.getParams();
    }

    public void submitTask(Task task) {
        submit(task);
    }

    public Context getContext() {
        return config.getContext();
    }

    public EventSender2 getSender() {
        return dispatcher;
    }

    public EventManager getStore() {
        return store;
    }

    public SessionTracker getSession() {
        return session;
    }


    public String getConfigValue(String key) {
        try {
            // Any non-null value is turned into its string form and null stays null. A
            // RuntimeException from config is logged and also yields null.
            Object value = config.getConfigValue(key);
            return value == null ? null : String.valueOf(value);
        } catch (RuntimeException e) {
            Logger2.error("ORABaseDataCollector", "RuntimeException to get config value", e);
            return null;
        }
    }

    public void fetchReferrerAsync(final Context context) {
        // checkReferrer can sleep in its polling loop, so it runs on its own thread rather than on
        // the caller's thread or the scheduler.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                checkReferrer(context);
            }
        });
        t.start();
    }

    public boolean isCrossSiteEnabled() {
        PreferenceStore ps = new PreferenceStore("rsys", getContext());
        // Reports enabled when the rsys store has no cx_enabled entry.
        return ps.getBooleanOrDefault("cx_enabled", true);
    }

    public void pauseDispatch() {
        dispatcher.pause();
    }

    public void checkReferrer(final Context context) {
        PreferenceStore referrerStore = new PreferenceStore("ORAReferrerStore", context);
        waitForReferrer(referrerStore);
        if (referrerStore.hasKey("referrer")) {
            String referrer = referrerStore.getString("referrer");
            String lastSentReferrer = referrerStore.getString("lastReferrerSent");
            // The "unknown" marker is never sent. lastReferrerSent is written before sending, so a
            // later check with the same referrer sends nothing, even if this send does not go
            // through.
            if (!referrer.equals("unknown") && !referrer.equals(lastSentReferrer)) {
                referrerStore.putString("lastReferrerSent", referrer);
                sendReferrerCampaign(referrer);
            }
        } else {
            // Mark as being processed, but we have nothing.
            referrerStore.putString("referrer", "unknown");
        }
    }

    public void resumeDispatch() {
        dispatcher.resume();
    }

    public Future submit(Task task) {
        // Returns null without queuing anything once the scheduler is shut down, so callers must
        // allow for a null Future.
        return (scheduler.isShutdown()) ? null : scheduler.submit((Callable) task);
    }

    public void startDispatch() {
        dispatcher.sendBatch(true, true);
    }

    public void trackElement(String name, Map<String, String> params) {
        BirthdatesAdapter birthdatesAdapter = BirthdatesAdapter.getInstance(getContext());
        birthdatesAdapter.sendElement(name, params);
    }

    public void handleDeepLink(Activity activity) {
        Uri data = activity.getIntent().getData();
        if (data == null) {
            return;
        }
        Event2 request = new Event2();
        request.addParams(ConfigUtils.parseQuery(data.getQuery()));
        // All three session params must be present, or the deep link is ignored. Their values are
        // not checked here; SessionInfoTask parses them later.
        if (!request.hasParam("ora_vtvs") || !request.hasParam("ora_vt_f_tlh") || !request.hasParam("ora_vtid")) {
            return;
        }
        // Queued on the scheduler, so the session values change only after tasks already queued
        // have run.
        submit(SessionInfoTask.forSession(session, request));
    }
}
