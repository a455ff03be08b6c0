/*
 * Stand-in for the check-in portal's boarding-pass download (<portal>/mbp.do?pnr=&name=, with format=json the
 * MBPResponse that app.boardingpass.MBPHelper downloads; the link comes in notifications, deep links and web
 * actions). The passes are computed from the stored booking (data "bookings", keyed "PNR/LASTNAME"): one pass per
 * segment for the booking's passenger.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class MbpRoutes {
    /** A 1x1 PNG, the Aztec barcode's image. */
    private static final String BARCODE_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==";

    static void add(StandInBackend b) {
        b.route("GET", "/portal/mbp.do", (request, data) -> {
            Map<String, String> query = request.query == null ? new HashMap<>() : StandInBackend.form(request.query);
            String pnr = query.getOrDefault("pnr", "").toUpperCase();
            JsonElement stored = data.get("bookings");
            JsonElement booking = stored == null ? null
                    : stored.getAsJsonObject().get(pnr + "/" + query.getOrDefault("name", "").toUpperCase());
            JsonObject reply = new JsonObject();
            reply.addProperty("pnr", pnr);
            if (booking == null) {
                reply.addProperty("status", "ERROR");
                reply.addProperty("error", "Booking not found");
                return StandInBackend.Reply.json(reply);
            }
            JsonObject b0 = booking.getAsJsonObject();
            String first = b0.get("firstname").getAsString(), last = b0.get("lastname").getAsString();
            JsonArray mbps = new JsonArray();
            int n = 0;
            for (JsonElement itinerary : b0.getAsJsonArray("itineraries")) {
                for (JsonElement s : itinerary.getAsJsonObject().getAsJsonArray("segments")) {
                    JsonObject segment = s.getAsJsonObject();
                    n++;
                    String seat = seat(n), flight = segment.get("flightNumber").getAsString();
                    String carrier = segment.get("carrierCode").getAsString();
                    JsonObject meta = new JsonObject();
                    meta.addProperty("id", pnr + "-" + n);
                    meta.addProperty("did", did(pnr, segment));
                    meta.addProperty("pnr", pnr);
                    meta.addProperty("isBoardingPass", true);
                    meta.add("inAppRatingsEnabled", b0.get("inAppRatingsEnabled"));
                    meta.addProperty("carrierCode", carrier);
                    meta.addProperty("flightNumber", flight);
                    meta.addProperty("name", last + "/" + first);
                    meta.addProperty("nameFull", first + " " + last);
                    meta.addProperty("firstName", first);
                    meta.addProperty("lastName", last);
                    meta.addProperty("seatNumber", seat);
                    meta.addProperty("seatNumberShort", seat.replaceFirst("^0+", ""));
                    meta.addProperty("sequenceNumber", String.format(" %03d ", n));
                    meta.addProperty("segmentTattoo", segment.get("id").getAsString());
                    meta.addProperty("passengerTattoo", "1");
                    meta.add("origin", airport(segment, "departure"));
                    meta.add("destination", airport(segment, "arrival"));
                    String departure = segment.get("departureDate").getAsString();
                    meta.addProperty("departureDate", departure);
                    meta.addProperty("boardingDate", java.time.OffsetDateTime.parse(departure).minusMinutes(30).toString());
                    meta.addProperty("arrivalDate", segment.get("arrivalDate").getAsString());
                    String html = "<html><body><h1>" + carrier + flight + "</h1><p>" + first + " " + last + " " + seat
                            + "</p><div style=\"display:@@HEADER_VISIBILITY@@\"></div>"
                            + "<img src=\"data:image/png;base64,@@ENCODED_BARCODE@@\"/></body></html>";
                    JsonObject mbp = new JsonObject();
                    mbp.add("mbp", meta);
                    mbp.addProperty("html", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
                    mbp.addProperty("aztecBarcodeBase64Encoded", BARCODE_PNG);
                    mbps.add(mbp);
                }
            }
            reply.addProperty("status", "SUCCESS");
            reply.add("mbps", mbps);
            return StandInBackend.Reply.json(reply);
        });
        // The portal's published boarding-pass links (deep links) name the same page at the host's root.
        b.route("GET", "/mbp.do", b.handler("GET", "/portal/mbp.do"));
    }

    /** The seat of the booking's pass n (from 1), which the check-in page (WebRoutes) hands on too. */
    static String seat(int n) {
        return String.format("%03dA", 10 + n);
    }

    /** The id (did) of the pass of the booking's segment, which the check-in page (WebRoutes) hands on too. */
    static String did(String pnr, JsonObject segment) {
        return pnr + "-" + segment.get("id").getAsString() + "-1";
    }

    private static JsonObject airport(JsonObject segment, String side) {
        JsonObject airport = new JsonObject();
        airport.add("key", segment.get(side + "AirportCode"));
        airport.add("value", segment.get(side + "AirportName"));
        return airport;
    }
}
