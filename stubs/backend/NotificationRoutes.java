/*
 * Stand-in for the app's notification services (app.notifications.NotificationApi, under the web-service base):
 * the message download service answers the messages stored for the asking device (data "messages", keyed by device
 * token, "" for a device without one); the token update keeps each device's token and language in data "devices"
 * and hands the prior token's record and messages on to the new token.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class NotificationRoutes {
    static void add(StandInBackend b) {
        b.route("POST", "/ws/api/message-download-service/messages", (request, data) -> {
            JsonElement token = JsonParser.parseString(request.body).getAsJsonObject().get("deviceToken");
            JsonObject stored = (JsonObject) data.computeIfAbsent("messages", key -> new JsonObject());
            JsonElement messages = stored.get(token == null || token.isJsonNull() ? "" : token.getAsString());
            return new StandInBackend.Reply(200, messages == null ? "[]" : messages.toString());
        });
        b.route("POST", "/ws/api/notification-subscription/token-update", (request, data) -> {
            String token = first(request, "deviceToken"), prior = first(request, "priorDeviceToken");
            if (token == null) {
                return new StandInBackend.Reply(400, "{}");
            }
            JsonObject devices = (JsonObject) data.computeIfAbsent("devices", key -> new JsonObject());
            JsonObject messages = (JsonObject) data.computeIfAbsent("messages", key -> new JsonObject());
            synchronized (devices) {
                JsonElement record = prior == null ? null : devices.remove(prior);
                JsonObject device = record == null ? new JsonObject() : record.getAsJsonObject();
                device.addProperty("language", first(request, "l"));
                device.addProperty("app_version", first(request, "app_version"));
                devices.add(token, device);
                JsonElement priorMessages = prior == null ? null : messages.remove(prior);
                if (priorMessages != null) {
                    messages.add(token, priorMessages);
                }
            }
            return new StandInBackend.Reply(200, "{}");
        });
    }

    private static String first(StandInBackend.Request request, String header) {
        java.util.List<String> values = request.headers.get(header);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
