/*
 * Builds Event2 instances for each kind of analytics event, each with a fixed path, event type and
 * code plus the caller's name and extras. Every builder finishes with applyConfig, which adds the
 * IP mask flag and configured extra params from the static config that DataCollector sets in its
 * constructor; until then the builders produce events without them.
 */
package analytics.core;

import java.util.HashMap;
import java.util.Map;

public class EventFactory {
    /**
     * Shared by all builders and null until DataCollector's constructor assigns it; applyConfig
     * checks for that null.
     */
    static CoreConfig config;

    public static Event2 pauseEvent(String name, Map<String, String> extras) {
        Event2 event = new Event2(
                "/activity/pause",
                name,
                name,
                "pause",
                "61",
                extras
        );
        applyConfig(event);
        return event;
    }

    public static Event2 resumeEvent(String name, Map<String, String> extras) {
        Event2 event = new Event2(
                "/activity/resume",
                name,
                name,
                "resume",
                "61",
                extras
        );
        applyConfig(event);
        return event;
    }

    public static Event2 startEvent(String name, Map<String, String> extras) {
        Event2 event = new Event2(
                "/activity/start",
                name,
                name,
                "start",
                "61",
                extras
        );
        applyConfig(event);
        return event;
    }

    public static Event2 endEvent(String name, Map<String, String> extras) {
        Event2 event = new Event2(
                "/activity/end",
                name,
                name,
                "end",
                "61",
                extras
        );
        applyConfig(event);
        return event;
    }

    public static Event2 backgroundEvent(String name, Map<String, String> extras) {
        Event2 event = new Event2(
                "/application/background",
                name,
                name,
                "background",
                "61",
                extras
        );
        applyConfig(event);
        return event;
    }

    public static Event2 foregroundEvent(String name, Map<String, String> extras) {
        Event2 event = new Event2(
                "/application/foreground",
                name,
                name,
                "foreground",
                "61",
                extras
        );
        applyConfig(event);
        return event;
    }

    public static Event2 errorEvent(String name, String msg, Map<String, String> extras) {
        Event2 event = new Event2(
                "/application/error",
                name,
                name,
                "error",
                "64",
                extras
        );
        // Error events use code 64 instead of 61 and carry the message in wt.err.
        event.setParam("wt.err", msg);
        applyConfig(event);
        return event;
    }

    public static Event2 startupEvent(String name, Map<String, String> extras) {
        Event2 event = new Event2(
                "/application/start",
                name,
                name,
                "startup",
                "61",
                extras
        );
        applyConfig(event);
        return event;
    }

    private static void applyConfig(Event2 event) {
        // Same rules as DataCollector.addCommonParams. Events that also pass through sendRequest
        // get these params twice, with the same values written both times.
        if (config == null)
            return;
        if (Boolean.parseBoolean(config.getConfigValue("ora_dc_mask_ip_enabled").toString()))
            event.setParam("dcsipa", "1");
        HashMap<String, String> extraParams = (HashMap<String, String>) config.getConfigValue("ora_dc_extra_params");
        if (extraParams != null && !extraParams.isEmpty()) event.addParams(extraParams);
    }

    public static Event2 customEvent(ApiClient apiClient) {
        // A null client is swapped for one with all-null fields so the getters below can be
        // called; its null path then becomes /custom.
        apiClient = apiClient == null ? new ApiClient(null, null, null, null) : apiClient;

        Event2 cm = new Event2(
                orDefault(apiClient.getPath(), "/custom"),
                apiClient.getName(),
                apiClient.getName(),
                "custom",
                "61",
                apiClient.getParams(),
                apiClient.getExtras()
        );
        applyConfig(cm);
        return cm;
    }

    public static Event2 pushOpenEvent(String name, String title, Map<String, String> extras) {
        // The title argument fills the third constructor slot, where the other builders repeat
        // name, and the code is 1.
        Event2 event = new Event2(
                "/application/notification",
                name,
                title,
                "push_open",
                "1",
                extras
        );
        applyConfig(event);
        return event;
    }

    public static Event2 screenViewEvent(String name, String elementId, Map<String, String> extras) {
        // Built with the seven-argument constructor, a null third argument and code 0.
        Event2 event = new Event2(
                "/screen/view",
                name,
                null,
                "screen",
                "0",
                "screenView",
                extras
        );
        applyConfig(event);
        // The element params are written after applyConfig, so they are the last values set for
        // these keys. A null elementId, as trackStart passes, goes to setParam unchanged.
        event.setParam("ora.element_id", elementId);
        event.setParam("ora.element_name", name);
        event.setParam("ora.element_type", "screen");
        return event;
    }

    public static ApiClient orEmpty(ApiClient value) {
        // Makes the same null substitution that customEvent makes inline.
        return value == null ? new ApiClient(null, null, null, null) : value;
    }

    private static String orDefault(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
