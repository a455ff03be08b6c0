/*
 * Stand-in for the push SDK's server (com.evdenor.manager, global routing URL "<base>evdenor/<accountToken>/<apiKey>/"
 * of the asset evdenor_config.json): the device token update, a url-encoded form with the device id "di", is kept
 * per device in data "push" ({"devices": {di: {...the form's fields}}}).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

final class PushRoutes {
    static final String ROOT = "/evdenor/localAccountToken/localAppKey/";

    static void add(StandInBackend b) {
        b.route("POST", ROOT + "devicetoken/", PushRoutes::keepDevice);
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
