/*
 * An immutable holder for one custom analytics event. All four values are set in the constructor
 * and are only read afterwards. BirthdatesAdapter builds one from a single element name and passes
 * it to DataCollector.trackCustom.
 */
package analytics.core;

import java.util.Map;

/** Description of a custom analytics event: path (dcsuri), name, event name (wt.ev) and extras. */
public class ApiClient {
    private final String path;
    private final String name;
    private final String eventName;
    /**
     * Stored as passed, without a copy, so the caller's map and this field are the same object.
     */
    private final Map<String, String> extras;

    public ApiClient(String path, String name, String eventName, Map<String, String> extras) {
        this.path = path;
        this.name = name;
        this.eventName = eventName;
        this.extras = extras;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the event name, the value sent as wt.ev.
     */
    public String getParams() {
        return eventName;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
