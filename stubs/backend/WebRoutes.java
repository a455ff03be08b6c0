/*
 * Stand-in for the airline's web site pages that the app opens in its web view (WebFragment and friends): each
 * stored file under stubs/backend/pages is served as GET /web/<path> (e.g. pages/tools.html at /web/tools), as the
 * site would. The pages call the app's JS bridge (AndroidJS.triggerJSON) the way the site's pages do.
 * The check-in portal's direct identification (POST /portal/cki/direct-ident.do, form lastname + pnr) looks up the
 * stored booking (data "bookings", keyed "PNR/LASTNAME") and answers its check-in page, whose buttons hand the
 * checked-in passengers to the app (digital ID, health documents, bag tags).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

final class WebRoutes {
    private WebRoutes() {
    }

    static void add(StandInBackend b) {
        b.route("POST", "/portal/cki/direct-ident.do", (request, data) -> {
            java.util.Map<String, String> form = StandInBackend.form(request.body);
            JsonElement stored = data.get("bookings");
            String key = form.getOrDefault("pnr", "").toUpperCase() + "/" + form.getOrDefault("lastname", "").toUpperCase();
            JsonElement booking = stored == null ? null : stored.getAsJsonObject().get(key);
            if (booking == null) {
                return new StandInBackend.Reply(404, "<!DOCTYPE html><html><head><title>Check-in</title></head><body><p>No booking was found for this booking code and last name.</p></body></html>");
            }
            JsonObject b0 = booking.getAsJsonObject();
            JsonArray passengers = new JsonArray();
            int n = 0;
            for (JsonElement itinerary : b0.getAsJsonArray("itineraries")) {
                for (JsonElement segment : itinerary.getAsJsonObject().getAsJsonArray("segments")) {
                    JsonObject s = segment.getAsJsonObject();
                    JsonObject passenger = new JsonObject();
                    // The fields of the segment's boarding pass, as MbpRoutes derives it (pass n of the booking)
                    n++;
                    String pnr = b0.get("pnr").getAsString(), seat = MbpRoutes.seat(n);
                    java.time.OffsetDateTime departure = java.time.OffsetDateTime.parse(s.get("departureDate").getAsString());
                    passenger.addProperty("did", MbpRoutes.did(pnr, s));
                    passenger.addProperty("seatno", seat);
                    passenger.addProperty("pt", "1");
                    passenger.addProperty("st", s.get("id").getAsString());
                    passenger.addProperty("departuredate", departure.toInstant().toEpochMilli());
                    // The pass's bar code data (IATA BCBP), which the bag-tag DCS knows the pass by (data "dcs")
                    passenger.addProperty("boardingpass", String.format("M1%-20sE%-7s%s%s%-3s%04d %03dY%s%04d 100",
                            b0.get("lastname").getAsString() + "/" + b0.get("firstname").getAsString(), pnr,
                            s.get("departureAirportCode").getAsString(), s.get("arrivalAirportCode").getAsString(),
                            s.get("carrierCode").getAsString(), Integer.parseInt(s.get("flightNumber").getAsString()),
                            departure.getDayOfYear(), seat, n));
                    passenger.addProperty("namefull", b0.get("firstname").getAsString() + " " + b0.get("lastname").getAsString());
                    passenger.addProperty("fname", b0.get("firstname").getAsString());
                    passenger.addProperty("lname", b0.get("lastname").getAsString());
                    passenger.addProperty("pnr", b0.get("pnr").getAsString());
                    passenger.addProperty("carrier", s.get("carrierCode").getAsString());
                    passenger.addProperty("flightno", s.get("flightNumber").getAsString());
                    passenger.addProperty("departure", s.get("departureAirportCode").getAsString());
                    passenger.addProperty("arrival", s.get("arrivalAirportCode").getAsString());
                    passengers.add(passenger);
                }
            }
            StringBuilder script = new StringBuilder(), buttons = new StringBuilder();
            for (String action : new String[]{"addDigitalID", "scanHealthCertificate", "startBridaViaSDK"}) {
                JsonObject call = new JsonObject();
                call.addProperty("action", action);
                call.add("checked_in_passengers", passengers);
                script.append("  function ").append(action).append("() { AndroidJS.triggerJSON('").append(call).append("'); }\n");
                buttons.append("<button onclick=\"").append(action).append("()\">").append(action).append("</button>\n");
            }
            return new StandInBackend.Reply(200, "<!DOCTYPE html>\n<html><head><title>Check-in " + b0.get("pnr").getAsString()
                    + "</title>\n<script>\n" + script + "</script></head>\n<body>\n" + buttons + "</body></html>\n");
        });
        Path folder = Paths.get("stubs/backend/pages");
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                String path = folder.relativize(file).toString().replace('\\', '/').replaceFirst("\\.html$", "");
                b.route("GET", "/web/" + path, (request, data) ->
                        new StandInBackend.Reply(200, new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1)));
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
