/*
 * Runs as a gated debug task that decorates one event and then hands it on. doWork adds device
 * parameters, then session data, then referrer data, and only after that stores or sends the
 * event, so whatever is stored carries every addition. Without immediateStore the event is batched
 * and excess events are sent. With it, the event is sent directly when the sender reports healthy.
 */
package analytics.core;

import android.content.Context;
import android.text.TextUtils;

import logging.Logger2;

class ProcessEventTask extends DebugTask  {

    private final Event2 event;
    private final SessionTracker store;
    private final EventManager addEventToBatch;
    private final CoreConfig settings;
    private final EventSender2 execute;

    private final boolean immediateStore;

    @Override
    public boolean isGated()
    {
        return true;
    }

    @Override
    public NetworkMonitor.TaskKind getDebugEvent()
    {
        return NetworkMonitor.TaskKind.PROCESS_EVENT;
    }

    public ProcessEventTask(Event2 event, CoreConfig settings, SessionTracker store,
                            EventManager action, EventSender2 execute)
    {
        this(event, settings, store, action, execute, false);
    }

    public ProcessEventTask(Event2 event, CoreConfig settings, SessionTracker store,
                                EventManager action, EventSender2 execute, boolean immediateStore)
    {
        this.event = event;
        this.settings = settings;
        this.store = store;
        this.addEventToBatch = action;
        this.execute = execute;
        this.immediateStore = immediateStore;
    }


    private void attachReferrer(Event2 event)
    {
        // Only events carrying "wt.conv" get referrer data. A missing or empty stored referrer
        // adds nothing.
        if (event.hasParam("wt.conv"))
        {
            final PreferenceStore store = new PreferenceStore(
                    "ORAReferrerStore",
                    settings.getContext());

            final String referrer = store.getString("referrer");
            if (!TextUtils.isEmpty(referrer))
            {
                event.addParams(ConfigUtils.toReferrerParams(referrer));
                event.setParam("wt.fr", referrer);
            }
        }
    }

    private void flushBuffer()
    {
        // The event is added first so it is already in the batch when sendExcessEvents runs.
        addEventToBatch.addEvent(event);
        execute.sendExcessEvents();
    }

    private void persistEvent()
    {
        if (execute.getHealthStatus().isHealthy())
        {
            execute.sendEvent(event);
        }
        else if (Boolean.parseBoolean(String.valueOf(settings.getConfigValue("ora_dc_immediate_event_storing_enabled"))))
        {
            // When the sender is unhealthy, the event is batched only if the flag reads "true" in
            // any letter case. A null config value becomes "null" and parses as false, which
            // leaves the event neither batched nor sent.
            flushBuffer();
        }
    }

    @Override
    public Void doWork()
    {
        try
        {
            Context context = settings.getContext();
            // Populate device information
            event.addParams(DeviceInfo2.getDeviceParams(context));

            // Populate session information
            store.decorateEvent(event);

            // Decorate event with referrer data if necessary
            attachReferrer(event);

            if (immediateStore)
            {
                persistEvent();
            }
            else
            {
                flushBuffer();
            }
        }
        catch (RuntimeException e)
        {
            // A RuntimeException at any step is logged with the event text and not rethrown, so
            // the event may be left partly decorated and not stored.
            Logger2.warn("ORATaskEvent", ConfigUtils.concat(".runTask() RuntimeException while processing event: ",
                    event.toString(), e.getMessage()));
        }
        return null;
    }
}
