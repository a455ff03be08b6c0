/*
 * Stand-in for the services behind the More features: the magazine list of the web site (data "magazines", the
 * issues whose PDFs WebRoutes serves from pages/magazines) and the in-flight AirFi box on the cabin network (data
 * "airfi": "present" says whether the box answers; a register marks the device registered, and a later register
 * answers 304 as the box does for a known device).
 */
package backend;

import com.google.gson.JsonObject;

final class MoreRoutes {
    private MoreRoutes() {
    }

    static void add(StandInBackend b) {
        b.route("GET", "/web/api/v1/mobileapp/blue-magazines", (request, data) -> StandInBackend.Reply.json(data.get("magazines")));
        b.route("GET", "/airfi/api/presence", (request, data) -> {
            JsonObject box = data.get("airfi").getAsJsonObject();
            return box.get("present").getAsBoolean() ? new StandInBackend.Reply(200, "{}") : new StandInBackend.Reply(503, "{}");
        });
        b.route("GET", "/airfi/api/register", (request, data) -> {
            JsonObject box = data.get("airfi").getAsJsonObject();
            synchronized (box) {
                if (!box.get("present").getAsBoolean()) {
                    return new StandInBackend.Reply(503, "{}");
                }
                boolean known = box.has("registered") && box.get("registered").getAsBoolean();
                box.addProperty("registered", true);
                return new StandInBackend.Reply(known ? 304 : 200, "");
            }
        });
    }
}
