/*
 * Gives each analytics event a visitor id and a session, and persists both to the "ORASession"
 * preferences so they survive restarts. The constructor loads the stored values, reads the session
 * limits from ConfigSetting, and subscribes to CoreConfig so that later changes to either limit
 * take effect. decorateEvent is the main path: it uses the event's timestamp to decide whether a
 * new session begins, then stamps the session and visitor parameters. The setters write to storage
 * only while persistence is enabled.
 */
package analytics.core;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

final class SessionTracker
{
    private final PreferenceStore store;
    private boolean trackingEnabled = true;
    private long sessionStart;
    private long lastEventTime;
    private String visitorId;
    private long maxSessionMillis;
    private long sessionTimeoutMillis;

    /**
     * Called from the config observer; it returns the value it stored.
     */
    public static long setMaxSessionMillis(SessionTracker tracker, long maxSessionMillis)
    {
        tracker.maxSessionMillis = maxSessionMillis;
        return maxSessionMillis;
    }

    public static long setSessionTimeoutMillis(SessionTracker tracker, long timeoutMillis)
    {
        tracker.sessionTimeoutMillis = timeoutMillis;
        return timeoutMillis;
    }

    public SessionTracker(Context context, CoreConfig config)
    {
        this.store = new PreferenceStore("ORASession", context);
        this.loadSession();
        this.maxSessionMillis = ConfigSetting.MAX_SESSION_MILLIS.getCount();
        this.sessionTimeoutMillis = ConfigSetting.SESSION_TIMEOUT_MILLIS.getCount();
        // Picks up changes of the session limits at runtime
        config.addObserver(new Observer()
        {
            @Override
            public void update(Observable observable, Object o)
            {
                ConfigSetting setting = ConfigSetting.MAX_SESSION_MILLIS;
                // Compares by identity with the enum constant, because CoreConfig passes the
                // changed setting itself. Changes to any other setting are ignored.
                if (o == setting)
                {
                    SessionTracker.setMaxSessionMillis(SessionTracker.this, setting.getCount());
                }
                else
                {
                    setting = ConfigSetting.SESSION_TIMEOUT_MILLIS;
                    if (o == setting)
                    {
                        SessionTracker.setSessionTimeoutMillis(SessionTracker.this, setting.getCount());
                    }
                }
            }
        });
    }

    /**
     * Session times are restored only when both keys exist; otherwise both stay 0, which
     * decorateEvent treats as no session yet. A stored value that is not a number makes
     * Long.parseLong throw. A missing visitor id is replaced by a random UUID, which setVisitorId
     * also persists.
     */
    private void loadSession()
    {
        this.sessionStart = 0;
        this.lastEventTime = 0;
        if (this.store.hasKey("session start") && this.store.hasKey("last event"))
        {
            this.sessionStart = Long.parseLong(store.getString("session start"));
            this.lastEventTime = Long.parseLong(store.getString("last event"));
        }
        if (this.store.hasKey("visitor id"))
        {
            this.visitorId = this.store.getString("visitor id");
        }
        else
        {
            setVisitorId(UUID.randomUUID().toString());
        }
    }

    public long getLastEventTime()
    {
        return lastEventTime;
    }

    public long getSessionStart()
    {
        return sessionStart;
    }

    public String getVisitorId()
    {
        return visitorId;
    }

    /**
     * The event must carry "wt.ets". Example: with a timeout of 1800000 and a last event and
     * session start both at 1000, an event at 1801000 has a gap of 1800000, which is not below the
     * timeout. A new session therefore starts at 1801000 and "wt.vt_f_s" is set to "1". The very
     * first event, when sessionStart is 0, also gets "wt.vt_f" set to "1" and "wt.vt_f_tlh" set to
     * "0".
     */
    public void decorateEvent(Event2 event)
    {
        if (!event.hasParam("wt.ets"))
        {
            throw new IllegalStateException("Event does not contain wt.ets");
        }
        long eventTime = Long.parseLong(event.getParam("wt.ets"));
        if (0L == sessionStart)
        {
            setSessionStart(eventTime);
            event.setParam("wt.vt_f", "1");
            event.setParam("wt.vt_f_s", "1");
            event.setParam("wt.vt_f_tlh", "0");
        }
        else
        {
            // Written before setLastEventTime runs, so it carries the previous event's time.
            event.setParam("wt.vt_f_tlh", String.valueOf(lastEventTime));
            if (eventTime - lastEventTime >= sessionTimeoutMillis || eventTime - sessionStart >= maxSessionMillis)
            {
                setSessionStart(eventTime);
                event.setParam("wt.vt_f_s", "1");
            }
        }
        setLastEventTime(eventTime);
        event.setParam("wt.vtvs", String.valueOf(sessionStart));
        // Combines the visitor id and the session start, for example "abc.1801000".
        event.setParam("wt.vt_sid", visitorId + "." + sessionStart);
        event.setParam("wt.co_f", visitorId);
        event.setParam("wt.vtid", visitorId);
    }

    public void setLastEventTime(long lastEventTime)
    {
        this.lastEventTime = lastEventTime;
        if (this.trackingEnabled)
        {
            this.store.putString("last event", String.valueOf(lastEventTime));
        }
    }

    public void setSessionStart(long sessionStart)
    {
        this.sessionStart = sessionStart;
        if (this.trackingEnabled)
        {
            this.store.putString("session start", String.valueOf(sessionStart));
        }
    }

    /**
     * Affects only later writes. In-memory fields keep updating, and values already stored stay as
     * they are.
     */
    public void setPersistEnabled(boolean enabled)
    {
        this.trackingEnabled = enabled;
    }

    public void setVisitorId(String visitorId)
    {
        this.visitorId = visitorId;
        if (this.trackingEnabled)
        {
            this.store.putString("visitor id", visitorId);
        }
    }
}
