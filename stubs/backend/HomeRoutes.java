/*
 * Stand-in for the home tab's web services: the status of the app (important message, popup, dark site),
 * the home teasers, the airports that offer mobile check-in (the home card's check-in header) and an airport
 * city's weather. Each answers from its stored data (data "status", "teasers", "checkinairports", "weather" keyed by
 * airport code); the kill-switch config is answered in StandInBackend.
 */
package backend;

import com.google.gson.JsonElement;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void add(StandInBackend b) {
        b.route("GET", "/ws/api/v1/mobileapp/important-messages", (request, data) -> StandInBackend.Reply.json(data.get("status")));
        b.route("GET", "/ws/api/v1/mobileapp/teasers", (request, data) -> StandInBackend.Reply.json(data.get("teasers")));
        b.route("GET", "/ws/api/v1/mobileapp/checkin-airports", (request, data) -> StandInBackend.Reply.json(data.get("checkinairports")));
        // Weather of the airport in the query's "iata".
        b.route("GET", "/ws/api/v1/iata-content", (request, data) -> {
            String iata = "";
            for (String pair : String.valueOf(request.query).split("&")) {
                if (pair.startsWith("iata=")) {
                    iata = pair.substring(5).toUpperCase();
                }
            }
            JsonElement stored = data.get("weather");
            return StandInBackend.Reply.json(stored == null ? null : stored.getAsJsonObject().get(iata));
        });
    }
}
