/*
 * Stand-in for the push SDK's server (com.evdenor.manager, global routing URL "<base>evdenor/<accountToken>/<apiKey>/"
 * of the asset evdenor_config.json): the device token update and the registration ("reg"), url-encoded forms with the
 * device id "di", are kept per device in data "push" ({"devices": {di: {...the form's fields}}}); each engagement
 * ("open", a url-encoded form) is kept in data "push" under "engagements". The in-app message fetch ("inapp") answers
 * what is kept under "iam" ({"next_req_time": ..., "event_actions": [...]}), whose form links ("/evdenor/forms?f=name") answer the
 * HTML kept under "forms". The config fetch ("fc/") answers the SDK config kept under "config" (seeded from data/push.json,
 * the asset's form); each crash-log upload ("clog", JSON with the device's "crashLogs") is kept under "crashReports".
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

final class PushRoutes {
    static final String ROOT = "/evdenor/localAccountToken/localAppKey/";

    static void add(StandInBackend b) {
        b.route("POST", ROOT + "devicetoken/", PushRoutes::keepDevice);
        b.route("POST", ROOT + "reg", PushRoutes::keepDevice);
        b.route("POST", ROOT + "open", (request, data) -> {
            JsonObject push = (JsonObject) data.computeIfAbsent("push", key -> new JsonObject());
            synchronized (push) {
                if (!push.has("engagements")) {
                    push.add("engagements", new com.google.gson.JsonArray());
                }
                JsonObject engagement = new JsonObject();
                StandInBackend.form(request.body).forEach(engagement::addProperty);
                push.getAsJsonArray("engagements").add(engagement);
            }
            return new StandInBackend.Reply(200, "{}");
        });
        b.route("GET", ROOT + "inapp", (request, data) -> {
            JsonObject push = (JsonObject) data.computeIfAbsent("push", key -> new JsonObject());
            return new StandInBackend.Reply(200, push.has("iam") ? push.get("iam").toString() : "{\"event_actions\":[]}");
        });
        b.route("GET", ROOT + "fc/", (request, data) ->
                StandInBackend.Reply.json(((JsonObject) data.computeIfAbsent("push", key -> new JsonObject())).get("config")));
        b.route("POST", ROOT + "clog", (request, data) -> {
            JsonObject push = (JsonObject) data.computeIfAbsent("push", key -> new JsonObject());
            synchronized (push) {
                if (!push.has("crashReports")) {
                    push.add("crashReports", new com.google.gson.JsonArray());
                }
                push.getAsJsonArray("crashReports").add(com.google.gson.JsonParser.parseString(request.body));
            }
            return new StandInBackend.Reply(200, "{}");
        });
        b.route("GET", "/evdenor/forms", (request, data) -> {
            JsonObject push = (JsonObject) data.computeIfAbsent("push", key -> new JsonObject());
            String name = request.query == null ? "" : request.query.replaceFirst("^f=", "");
            JsonObject forms = push.getAsJsonObject("forms");
            return forms == null || !forms.has(name) ? new StandInBackend.Reply(404, "{}")
                    : new StandInBackend.Reply(200, forms.get(name).getAsString());
        });
    }

    /** The form's fields are put on the device's record (created at its first request). */
    private static StandInBackend.Reply keepDevice(StandInBackend.Request request, Map<String, com.google.gson.JsonElement> data)
            throws java.io.IOException {
        Map<String, String> form = StandInBackend.form(request.body);
        String di = form.get("di");
        if (di == null || di.isEmpty()) {
            return new StandInBackend.Reply(400, "{}");
        }
        JsonObject push = (JsonObject) data.computeIfAbsent("push", key -> new JsonObject());
        synchronized (push) {
            if (!push.has("devices")) {
                push.add("devices", new JsonObject());
            }
            JsonObject devices = push.getAsJsonObject("devices");
            if (!devices.has(di)) {
                devices.add(di, new JsonObject());
            }
            form.forEach(devices.getAsJsonObject(di)::addProperty);
        }
        return new StandInBackend.Reply(200, "{}");
    }
}
