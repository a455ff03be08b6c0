/*
 * Stand-in for the app's trip services (my trips, check-in; PLAN.md decision 6): the bookings of a logged-in user,
 * the destination weather, the airports with mobile check-in and the check-in portal's entry page, answered from
 * stored data (data "trips": booking keys of "bookings" per login token (x-matoken); "weather" per IATA code;
 * "checkin_airports"), the check-in entries posted being kept under "checkins".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class TripsRoutes {
    private TripsRoutes() {
    }

    static void add(StandInBackend b) {
        // The bookings of the user whose token the request carries (AegeanApi.BookingsRequest); none without trips.
        b.route("GET", "/web/api/v1/mobileapp/bookings", (request, data) -> {
            List<String> token = request.headers.get("x-matoken");
            if (token == null) {
                return new StandInBackend.Reply(401, "{}");
            }
            JsonElement keys = data.get("trips") == null ? null : data.get("trips").getAsJsonObject().get(token.get(0));
            JsonArray bookings = new JsonArray();
            for (JsonElement key : keys == null ? new JsonArray() : keys.getAsJsonArray()) {
                bookings.add(data.get("bookings").getAsJsonObject().get(key.getAsString()));
            }
            return StandInBackend.Reply.json(bookings);
        });
        // The weather at an airport (ApiUrls.IataContentUrl).
        b.route("GET", "/ws/api/v1/iata-content", (request, data) -> {
            String iata = request.query == null ? "" : request.query.replaceFirst(".*\\biata=([A-Za-z]*).*", "$1");
            JsonElement weather = data.get("weather");
            return StandInBackend.Reply.json(weather == null ? null : weather.getAsJsonObject().get(iata.toUpperCase()));
        });
        // The airports with mobile check-in (ServiceUrls.AvailabilityUrl).
        b.route("GET", "/ws/api/v1/mobileapp/checkin-airports", (request, data) -> StandInBackend.Reply.json(data.get("checkin_airports")));
        // The check-in portal's entry (AegeanUrls.DirectIdentRequest): the posted last name and booking code are kept
        // and looked up in "bookings"; the page shows the booking's flights or reports that no booking was found.
        b.route("POST", "/portal/cki/direct-ident.do", (request, data) -> {
            Map<String, String> form = StandInBackend.form(request.body);
            JsonObject entry = new JsonObject();
            form.forEach(entry::addProperty);
            JsonArray checkins = (JsonArray) data.computeIfAbsent("checkins", key -> new JsonArray());
            synchronized (checkins) {
                checkins.add(entry);
            }
            String key = form.getOrDefault("pnr", "").trim().toUpperCase() + "/" + form.getOrDefault("lastname", "").trim().toUpperCase();
            JsonElement booking = data.get("bookings") == null ? null : data.get("bookings").getAsJsonObject().get(key);
            if (booking == null) {
                return StandInBackend.Reply.html(404, "<html><body><p class=\"error\">No booking was found for this booking code and last name.</p></body></html>");
            }
            StringBuilder page = new StringBuilder("<html><body><h1>Check-in " + booking.getAsJsonObject().get("pnr").getAsString() + "</h1>");
            for (JsonElement itinerary : booking.getAsJsonObject().getAsJsonArray("itineraries")) {
                for (JsonElement segment : itinerary.getAsJsonObject().getAsJsonArray("segments")) {
                    JsonObject s = segment.getAsJsonObject();
                    page.append("<p>").append(s.get("carrierCode").getAsString()).append(s.get("flightNumber").getAsString()).append(' ')
                            .append(s.get("departureAirportCode").getAsString()).append('-').append(s.get("arrivalAirportCode").getAsString()).append("</p>");
                }
            }
            return StandInBackend.Reply.html(200, page.append("</body></html>").toString());
        });
    }
}
