/*
 * Stand-in for the app's trip service: the bookings of a logged-in user, answered from stored
 * data ("trips": booking keys of "bookings" per login token (x-matoken)). The weather and the airports with mobile
 * check-in are in HomeRoutes, the check-in portal's entry page in WebRoutes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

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
    }
}
