/*
 * Stand-in for the web service's health documents (api/v1/MobileApp/GetHealthDocuments, app.certificate.
 * DocumentRepository) and the portal's digital ID check (cki/pax-identification/verify.do and information.do,
 * app.ixretix.passengers.IdRepository). Document states are kept per booking, passenger and segment (data
 * "healthdocuments", keyed "PNR/PTn/STn"; none stored means nothing uploaded yet). An ID verification (data
 * "idcards", keyed by ID number, with the holder's last name and photo) is kept by pass DID with a new OTP (data "otps");
 * the OTP of that DID then gives the ID's document id and the address of its photo, which this backend serves.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class DocumentRoutes {
    static void add(StandInBackend b) {
        b.route("POST", "/web/api/v1/MobileApp/GetHealthDocuments", (request, data) -> {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            String pnr = body.get("PNR").getAsString();
            JsonElement stored = data.get("healthdocuments");
            JsonArray passengers = new JsonArray();
            for (JsonElement p : body.getAsJsonArray("Passengers")) {
                JsonObject in = p.getAsJsonObject(), passenger = new JsonObject();
                passenger.add("name", in.get("firstName"));
                passenger.add("lastName", in.get("lastName"));
                passenger.addProperty("passengerReference", "PT" + in.get("pt").getAsString());
                JsonArray flights = new JsonArray();
                for (JsonElement f : body.getAsJsonArray("Flights")) {
                    JsonObject flight = f.getAsJsonObject().deepCopy();
                    String key = pnr + "/PT" + in.get("pt").getAsString() + "/ST" + flight.remove("st").getAsString();
                    flight.addProperty("segmentTattoo", key.substring(key.lastIndexOf('/') + 1));
                    JsonElement state = stored == null ? null : stored.getAsJsonObject().get(key);
                    flight.addProperty("readinessStatus", state == null ? 0 : state.getAsJsonObject().get("readinessStatus").getAsInt());
                    flight.add("documents", state == null ? new JsonArray() : state.getAsJsonObject().get("documents"));
                    flights.add(flight);
                }
                passenger.add("flights", flights);
                passengers.add(passenger);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("pnr", pnr);
            reply.add("passengers", passengers);
            return StandInBackend.Reply.json(reply);
        });
        b.route("POST", "/portal/cki/pax-identification/verify.do", (request, data) -> {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            JsonElement cards = data.get("idcards");
            JsonElement card = cards == null ? null : cards.getAsJsonObject().get(body.get("identificationnumber").getAsString());
            JsonObject reply = new JsonObject();
            if (card == null || !card.getAsJsonObject().get("lastName").getAsString().equalsIgnoreCase(body.get("lname").getAsString())) {
                reply.addProperty("isGovError", true);
                reply.addProperty("error", "The ID number does not match the passenger.");
                return new StandInBackend.Reply(400, reply.toString());
            }
            JsonObject otps = (JsonObject) data.computeIfAbsent("otps", key -> new JsonObject());
            JsonObject pending = new JsonObject();
            pending.addProperty("otp", String.format("%06d", new java.util.Random().nextInt(1_000_000)));
            pending.addProperty("idNumber", body.get("identificationnumber").getAsString());
            synchronized (otps) {
                otps.add(body.get("did").getAsString(), pending);
            }
            reply.addProperty("isGovError", false);
            return StandInBackend.Reply.json(reply);
        });
        b.route("POST", "/portal/cki/pax-identification/information.do", (request, data) -> {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            // PaxInformationRequest sends the code under the empty name (as the first commit has it)
            String did = body.get("did").getAsString();
            JsonElement otps = data.get("otps");
            JsonElement pending = otps == null ? null : otps.getAsJsonObject().get(did);
            JsonObject reply = new JsonObject();
            reply.addProperty("did", did);
            if (pending == null || !pending.getAsJsonObject().get("otp").getAsString().equals(body.get("").getAsString())) {
                reply.addProperty("isGovError", true);
                reply.addProperty("error", "The code is not valid.");
                return new StandInBackend.Reply(400, reply.toString());
            }
            String idNumber = pending.getAsJsonObject().get("idNumber").getAsString();
            reply.addProperty("isGovError", false);
            reply.addProperty("document_id", idNumber);
            reply.addProperty("id_photo_uri", app.api.Endpoints.getPortalUrl() + "cki/pax-identification/photo.png?id=" + idNumber);
            return StandInBackend.Reply.json(reply);
        });
        // The stored photo (Base64 PNG) of the ID card named in "id"
        b.route("GET", "/portal/cki/pax-identification/photo.png", (request, data) -> {
            JsonElement cards = data.get("idcards");
            JsonElement card = cards == null ? null : cards.getAsJsonObject().get(StandInBackend.form(request.query).get("id"));
            return card == null ? new StandInBackend.Reply(404, "{}")
                    : new StandInBackend.Reply(java.util.Base64.getDecoder().decode(card.getAsJsonObject().get("photo").getAsString()), "image/png");
        });
    }
}
