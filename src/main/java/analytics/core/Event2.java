/*
 * Holds one analytics event as a flat map of string parameters; setParam lower-cases every key
 * with the English locale, so lookups through this class ignore key case. The constructors stamp a
 * timestamp, page, market, language and user-agent, then merge the caller's params, which can
 * override those fields. copy gives an independent map that batch processing can strip.
 */
package analytics.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Event2 {

    private Map<String, String> params = new HashMap<>();

    public Event2() {
    }

    public Event2(String dcsUri, String pageTitle, String pageTopic, String market, String lcode, String eventName, Map<String, String> additionalParams) {
        this(dcsUri, pageTitle, pageTopic, market, lcode, additionalParams);
        // Set after the delegated constructor, so the event name wins over any wt.ev in
        // additionalParams.
        setParam("wt.ev", eventName);
    }

    public Event2(String dcsUri, String pageTitle, String pageTopic, String market, String lcode, Map<String, String> additionalParams) {
        setParam("wt.ets", String.valueOf(System.currentTimeMillis()));
        setParam("dcsuri", dcsUri);
        setParam("wt.ti", pageTitle);
        setParam("wt.pi", pageTopic);
        setParam("wt.sys", market);
        setParam("wt.dl", lcode);
        setParam("user-agent", ConfigUtils.getUserAgent());
        addParams(additionalParams);
    }

    public Event2 copy() {
        Event2 newEvent = new Event2();
        // Cloning the HashMap gives the copy its own map, so removing params from the copy leaves
        // this event untouched; the value strings themselves are shared.
        newEvent.params = (HashMap<String, String>) ((HashMap<String, String>) params).clone();
        return newEvent;
    }

    public boolean hasParam(Object key) {
        return null != key && params.containsKey(key.toString().toLowerCase(Locale.ENGLISH));
    }

    public String getParam(String key) {
        return TextUtils.isEmpty(key) ? null : params.get(key.toLowerCase(Locale.ENGLISH));
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParam(String key, String value) {
        if (null == key) {
            return;
        }

        params.put(key.toLowerCase(Locale.ENGLISH), value);
    }

    public void addParams(Map<String, String> params) {
        if (null == params) {
            return;
        }

        for (Map.Entry<String, String> param : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" rather than storing null.
            setParam(param.getKey(), String.valueOf(param.getValue()));
        }
    }

    public void removeParam(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        params.remove(key.toLowerCase(Locale.ENGLISH));
    }
}
