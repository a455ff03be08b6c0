/*
 * Stand-in for the app's notification services (app.notifications.NotificationApi, under the web-service base):
 * the message download service answers the messages stored for the asking device (data "messages", keyed by device
 * token, "" for a device without one); the token update keeps each device's token and language in data "devices"
 * and hands the prior token's record and messages on to the new token; the language update keeps the device's new
 * language there too. The subscription service keeps the miles-and-bonus subscriptions (data "subscriptions", per
 * frequent-flyer number, then device token: the request's fields), which an unsubscribe removes; the flight-event
 * subscription keeps each booked flight's push address (data "flightEvents", keyed "PNR/LASTNAME", then
 * "CARRIER NUMBER DATE FIRSTNAME").
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Objects;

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
        b.route("POST", "/ws/api/notification-subscription-service/language-update", (request, data) -> {
            String token = first(request, "deviceToken"), language = first(request, "l");
            String device = token == null || token.equals("null") ? "" : token;  // a device without one sends "null"
            if (language == null) {
                return new StandInBackend.Reply(400, "{}");
            }
            JsonObject devices = (JsonObject) data.computeIfAbsent("devices", key -> new JsonObject());
            synchronized (devices) {
                if (!devices.has(device)) {
                    devices.add(device, new JsonObject());
                }
                devices.getAsJsonObject(device).addProperty("language", language);
            }
            return new StandInBackend.Reply(200, "{}");
        });
        b.route("POST", "/ws/api/notification-subscription-service/subscription", (request, data) -> {
            JsonObject params = JsonParser.parseString(request.body).getAsJsonObject();
            String number = string(params, "frequentFlyerNo"), action = string(params, "action");
            String device = Objects.toString(string(params, "deviceToken"), "");
            if (number == null || !"MILES_AND_BONUS".equals(string(params, "subscriptionType"))) {
                return new StandInBackend.Reply(400, "{}");
            }
            JsonObject subscriptions = (JsonObject) data.computeIfAbsent("subscriptions", key -> new JsonObject());
            synchronized (subscriptions) {
                JsonObject devices = subscriptions.has(number) ? subscriptions.getAsJsonObject(number) : new JsonObject();
                if ("SUBSCRIBE".equals(action)) {
                    params.remove("action");
                    devices.add(device, params);
                    subscriptions.add(number, devices);
                } else if (!"UNSUBSCRIBE".equals(action)) {
                    return new StandInBackend.Reply(400, "{}");
                } else if (devices.remove(device) == null) {
                    return new StandInBackend.Reply(404, "{}");
                }
            }
            return new StandInBackend.Reply(200, "{}");
        });
        b.route("POST", "/ws/api/notification-subscription-service/ofe-subscription", (request, data) -> {
            JsonObject flight = JsonParser.parseString(request.body).getAsJsonObject();
            String pnr = string(flight, "pnr"), lastName = string(flight, "lastName");
            if (pnr == null || lastName == null || !flight.has("pushAddress")) {
                return new StandInBackend.Reply(400, "{}");
            }
            JsonObject events = (JsonObject) data.computeIfAbsent("flightEvents", key -> new JsonObject());
            String booking = (pnr + "/" + lastName).toUpperCase();
            synchronized (events) {
                JsonObject flights = events.has(booking) ? events.getAsJsonObject(booking) : new JsonObject();
                flights.add(string(flight, "carrierCode") + " " + string(flight, "flightNumber") + " "
                        + string(flight, "flightDate") + " " + string(flight, "firstName"), flight.get("pushAddress"));
                events.add(booking, flights);
            }
            return new StandInBackend.Reply(200, "{}");
        });
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String first(StandInBackend.Request request, String header) {
        java.util.List<String> values = request.headers.get(header);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
