/*
 * Queued task that reads or writes session state according to its action string, which doWork and
 * getDebugEvent both switch on. forSession, used for deep links, builds the setSessionInfo form,
 * which copies the visitor id and timestamps from parsed params into the SessionTracker. appendUrl
 * builds a URL carrying the session's current values, and setConfigSetting works on a config
 * value.
 */
package analytics.core;

import android.text.TextUtils;
import android.util.Pair;

final class SessionInfoTask<T> extends Task<T> {
    private CoreConfig config;
    private boolean secure;
    private String path;
    private String key;
    private String action;
    private String pageName;
    private SessionTracker session;
    private Event2 params;

    private SessionInfoTask(SessionTracker session, Event2 params) {
        this.session = session;
        this.params = params;
    }

    private T buildUrl() {
        Event2 result = new Event2();
        result.setParam("ora_vtid", session.getVisitorId());
        result.setParam("ora_vt_f_tlh", String.valueOf(session.getLastEventTime()));
        result.setParam("ora_vtvs", String.valueOf(session.getSessionStart()));
        String s = ConfigUtils.buildSessionUrl(path, result);
        // The visitor id goes both into the params passed to buildSessionUrl and into the separate
        // appendVisitorId step.
        return (T) ConfigUtils.appendVisitorId(s, session.getVisitorId());
    }

    public static SessionInfoTask forSession(SessionTracker session, Event2 params) {
        SessionInfoTask task = new SessionInfoTask(session, params);
        task.action = "setSessionInfo";
        return task;
    }

    private T resolvePage() {
        boolean added = config.setConfigValue(pageName, key, secure);
        // Returns a Pair of pageName and its current config value when setConfigValue reports
        // false, and null when it reports true.
        return (T) (!added ? new Pair<String, Object>(pageName, config.getConfigValue(pageName)) : null);
    }

    private T applySessionInfo() {
        String visitorId = params.getParam("ora_vtid");
        // parseLong throws NumberFormatException on a non-numeric value; the deep-link check in
        // DataCollector only confirms that the keys exist.
        long lastEventTime = Long.parseLong(params.getParam("ora_vt_f_tlh"));
        long startTime = Long.parseLong(params.getParam("ora_vtvs"));
        // Values below this threshold are in seconds; convert them to milliseconds.
        lastEventTime = 1000000000000L > lastEventTime ? lastEventTime * 1000L : lastEventTime;
        // For example, 1,500,000,000 is below the threshold and becomes 1,500,000,000,000, while a
        // value already in milliseconds is left as it is.
        startTime = 1000000000000L > startTime ? startTime * 1000L : startTime;
        // Nothing is applied unless the visitor id is non-empty and both times are non-negative;
        // otherwise the session is left as it was.
        if (!TextUtils.isEmpty(visitorId) && 0L <= lastEventTime && 0L <= startTime) {
            session.setPersistEnabled(false);
            session.setLastEventTime(lastEventTime);
            session.setVisitorId(visitorId);
            session.setSessionStart(startTime);
        }
        return null;
    }

    @Override
    public NetworkMonitor.TaskKind getDebugEvent() {
        NetworkMonitor.TaskKind monitor;
        switch (action) {
            case "setConfigSetting":
                monitor = NetworkMonitor.TaskKind.SET_CONFIG_SETTING;
                break;
            case "setSessionInfo":
                monitor = NetworkMonitor.TaskKind.SET_SESSION_INFO;
                break;
            case "appendUrl":
                monitor = NetworkMonitor.TaskKind.APPEND_SESSION_INFO;
                break;
            default:
                monitor = NetworkMonitor.TaskKind.UNKNOWN;
        }
        return monitor;
    }

    @Override
    public T doWork() {
        switch (action) {
            case "setConfigSetting":
                return resolvePage();
            case "setSessionInfo":
                return applySessionInfo();
            case "appendUrl":
                return buildUrl();
            // An unrecognized action does nothing and returns null; getDebugEvent reports it as
            // UNKNOWN.
            default:
                return null;
        }

    }
}
