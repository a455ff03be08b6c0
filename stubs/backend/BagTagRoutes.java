/*
 * Stand-in for the bag-tag framework's DCS API (com.bridavia.ebtframework.data.network.DcsApiService, POST eligible
 * and checkin under <base>dcs/api/): the passengers and bags of stored boarding passes (data "dcs", keyed by the
 * boarding pass's bcbp). Eligibility lists each passenger's bags (properties "bag_<id>", and the label of a bag
 * checked in before); check-in finds the passenger by bcbp and the bag by its property, stores on the bag the label
 * (a JWT whose payload holds the bag's and the flight's stored fields) and answers it. The framework reads the base
 * from the system property bridavia.dcs.base, which StandInBackend.startForApp sets.
 * The crew's routes (DcsApiCrewService, POST crew/eligible and crew/checkin) serve the stored crew members (data
 * "dcsCrew", keyed by the signed crew data): eligibility lists the member's flights, each with the member's boarding
 * pass as property "bcbp_<bcbp>"; check-in finds the flight by that boarding pass (or, for a check-in without
 * eligibility, by the signed crew data: the member's first flight) and stores and answers its label as above.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.StandInBackend.Reply;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class BagTagRoutes {
    static void add(StandInBackend b) {
        b.route("POST", "/dcs/api/eligible", (request, data) -> {
            JsonArray reply = new JsonArray();
            for (JsonElement bcbp : JsonParser.parseString(request.body).getAsJsonObject().getAsJsonArray("bcbps")) {
                JsonObject passenger = passenger(data, bcbp.getAsString());
                JsonObject eligible = new JsonObject();
                if (passenger == null) {
                    eligible.addProperty("status", 1);
                    eligible.addProperty("statusMessage", "Boarding pass not found");
                    reply.add(eligible);
                    continue;
                }
                JsonArray bags = new JsonArray();
                for (JsonElement stored : passenger.getAsJsonArray("bags")) {
                    bags.add(bagRow(stored.getAsJsonObject(), "bag_" + stored.getAsJsonObject().get("id").getAsString()));
                }
                eligible.add("passengerName", passenger.get("passengerName"));
                eligible.add("bags", bags);
                eligible.addProperty("status", 0);
                reply.add(eligible);
            }
            return Reply.json(reply);
        });
        b.route("POST", "/dcs/api/checkin", (request, data) -> {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            JsonObject passenger = passenger(data, body.get("bcbp").getAsString());
            JsonObject bag = null;
            if (passenger != null) {
                for (JsonElement stored : passenger.getAsJsonArray("bags")) {
                    if (body.getAsJsonArray("properties").contains(new com.google.gson.JsonPrimitive("bag_" + stored.getAsJsonObject().get("id").getAsString()))) {
                        bag = stored.getAsJsonObject();
                    }
                }
            }
            if (bag == null) {
                return new Reply(404, "{\"status\":1}");
            }
            return checkIn(passenger, bag);
        });
        b.route("POST", "/dcs/api/crew/eligible", (request, data) -> {
            JsonElement crew = data.get("dcsCrew").getAsJsonObject().get(JsonParser.parseString(request.body).getAsJsonObject().get("crewData").getAsString());
            JsonObject eligible = new JsonObject();
            if (crew == null) {
                eligible.addProperty("status", 1);
                eligible.addProperty("statusMessage", "Crew member not found");
                return Reply.json(eligible);
            }
            JsonArray bags = new JsonArray();
            for (JsonElement stored : crew.getAsJsonObject().getAsJsonArray("flights")) {
                bags.add(bagRow(stored.getAsJsonObject(), "bcbp_" + stored.getAsJsonObject().get("bcbp").getAsString()));
            }
            eligible.add("passengerName", crew.getAsJsonObject().get("passengerName"));
            eligible.add("bags", bags);
            eligible.addProperty("status", 0);
            return Reply.json(eligible);
        });
        b.route("POST", "/dcs/api/crew/checkin", (request, data) -> {
            String crewData = JsonParser.parseString(request.body).getAsJsonObject().get("crewData").getAsString();
            JsonObject flight = null;
            for (java.util.Map.Entry<String, JsonElement> crew : data.get("dcsCrew").getAsJsonObject().entrySet()) {
                for (JsonElement stored : crew.getValue().getAsJsonObject().getAsJsonArray("flights")) {
                    if (flight == null && (crewData.equals(crew.getKey()) || crewData.equals(stored.getAsJsonObject().get("bcbp").getAsString()))) {
                        flight = stored.getAsJsonObject();
                    }
                }
            }
            if (flight == null) {
                return new Reply(404, "{\"status\":1}");
            }
            return checkIn(flight, flight);
        });
    }

    /** A bag row of an eligibility answer: the stored lines and label, and the property the check-in names it by. */
    private static JsonObject bagRow(JsonObject stored, String property) {
        JsonObject bag = new JsonObject();
        bag.add("line1", stored.get("line1"));
        bag.add("line2", stored.get("line2"));
        JsonArray properties = new JsonArray();
        properties.add(property);
        bag.add("properties", properties);
        bag.add("labelData", stored.get("labelData"));
        return bag;
    }

    /** Stores on the bag, unless it has one, a label from the flight's and the bag's fields, and answers it. */
    private static Reply checkIn(JsonObject passenger, JsonObject bag) {
        synchronized (bag) {
            if (!bag.has("labelData") || bag.get("labelData").isJsonNull()) {
                JsonObject payload = new JsonObject();
                for (String key : new String[]{"pnr", "destinationName", "flightdate", "flightdateYear", "issuingStation", "flightData", "passengerNameData"}) {
                    payload.add(key, passenger.get(key));
                }
                payload.add("licensePlateCode", bag.get("licensePlateCode"));
                payload.add("sequenceNumber", bag.get("sequenceNumber"));
                Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
                bag.addProperty("labelData", encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                        + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".c2ln");
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("labelData", bag.get("labelData"));
        reply.addProperty("status", 0);
        return Reply.json(reply);
    }

    private static JsonObject passenger(java.util.Map<String, JsonElement> data, String bcbp) {
        JsonElement stored = data.get("dcs");
        JsonElement passenger = stored == null ? null : stored.getAsJsonObject().get(bcbp);
        return passenger == null ? null : passenger.getAsJsonObject();
    }
}
