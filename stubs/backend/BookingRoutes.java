/*
 * Stand-in for the booking search's partner service (ApiUrls.FlightPartnerPickerRequest, called by
 * booking.DohopSearchClient): a search to or from a partner airport is answered with the partner's deep link.
 * The links are stored in data "partnerLinks", keyed "FROM-TO"; a route with none gets no url, as the service does.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class BookingRoutes {
    static void add(StandInBackend b) {
        b.route("GET", "/ws/api/v1/booking/partner-deeplink", (request, data) -> {
            Map<String, String> query = StandInBackend.form(request.query == null ? "" : request.query);
            JsonElement links = data.get("partnerLinks");
            String key = query.getOrDefault("from", "") + "-" + query.getOrDefault("to", "");
            JsonElement link = links == null ? null : links.getAsJsonObject().get(key);
            JsonObject reply = new JsonObject();
            reply.add("url", link == null ? null : link.getAsJsonObject().get("url"));
            return StandInBackend.Reply.json(reply);
        });
    }
}
