/*
 * Stand-in for the app's own backend (web site, web services and check-in portal), which
 * can't be had here. A plain JDK HTTP server on a free localhost port that keeps its data in memory, changes it as
 * requests ask, and answers from it. Tests and the start command run it; app.api.Endpoints points the app at it
 * through the system property app.api.base (startForApp sets it).
 *
 * Each area's endpoints stand in a file of this folder, AREARoutes.add(backend), called from addRoutes below; stored
 * data come from files stubs/backend/data/NAME.json (loaded under NAME by seed()).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.api.Endpoints;

public final class StandInBackend {
    /** A request as a handler sees it. */
    public static final class Request {
        public final String method, path, query, body;
        public final byte[] bytes;
        public final Map<String, java.util.List<String>> headers;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                bytes = in.readAllBytes();
                body = new String(bytes, StandardCharsets.UTF_8);
            }
        }
    }

    public static final class Reply {
        public final int status;
        public final String body;
        /** Other than JSON (an image): these bytes of this content type. */
        public final byte[] bytes;
        public final String contentType;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
            this.bytes = null;
            this.contentType = body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        }

        public Reply(byte[] bytes, String contentType) {
            this.status = 200;
            this.body = "";
            this.bytes = bytes;
            this.contentType = contentType;
        }

        public static Reply json(JsonElement json) {
            return json == null ? new Reply(404, "{}") : new Reply(200, json.toString());
        }
    }

    public interface Handler {
        Reply handle(Request request, Map<String, JsonElement> data) throws Exception;
    }

    private static final Gson GSON = new Gson();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** One port for the whole run: the app's clients keep the address they were made with. */
    private static int port;

    private StandInBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::serve);
        addRoutes();
    }

    /** The app's endpoints, by base folder (web/, ws/, portal/, booking/ as in Endpoints) and path. */
    private void addRoutes() {
        // The currency list; the service sends it as a JSON string in "Value".
        route("GET", "/ws/api/v1/mobileapp/currencies", (request, data) -> {
            JsonElement currencies = data.get("currencies");
            if (currencies == null) {
                return new Reply(404, "{}");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("Value", currencies.toString());
            return Reply.json(reply);
        });
        // Airports and routes: the stored list, whatever the language or airport asked for.
        route("GET", "/ws/api/v1/airports/aiportroutes/", (request, data) -> Reply.json(data.get("airports")));
        route("GET", "/ws/api/v1/mobileapp/killswitch", (request, data) -> Reply.json(data.get("killswitch")));
        // Baggage status: the stored tags of each boarding-pass id in the body's "ids" (data "baggage", keyed by id).
        route("POST", "/booking/api/v1/mobileapp/baggage-status", (request, data) -> {
            JsonElement stored = data.get("baggage");
            com.google.gson.JsonArray tags = new com.google.gson.JsonArray();
            for (JsonElement id : JsonParser.parseString(request.body).getAsJsonObject().getAsJsonArray("ids")) {
                JsonElement bag = stored == null ? null : stored.getAsJsonObject().get(id.getAsString());
                if (bag != null) {
                    tags.addAll(bag.getAsJsonObject().getAsJsonArray("tags"));
                }
            }
            if (tags.isEmpty()) {
                return new Reply(404, "{}");
            }
            JsonObject reply = new JsonObject();
            reply.add("tags", tags);
            return Reply.json(reply);
        });
        // The analytics collector (ora_dc_end_point_config: collection url "<base>collector", account guid
        // "local-account"): each gzip JSON batch is kept, unzipped, in the list "collector".
        route("POST", "/collector/local-account", (request, data) -> {
            byte[] json = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(request.bytes)).readAllBytes();
            JsonArray batches = (JsonArray) data.computeIfAbsent("collector", key -> new JsonArray());
            synchronized (batches) {
                batches.add(JsonParser.parseString(new String(json, StandardCharsets.UTF_8)));
            }
            return new Reply(200, "{}");
        });
        // Credentials login (the form AegeanApi.LoginRequest2 sends): a stored user (data "users", keyed by username)
        // with the right password gets the contact details and no token (a second factor follows); anything else
        // gets errorCode 1 and its message, as the server reports it.
        route("POST", "/web/api/v1/mobileapp/login", (request, data) -> {
            Map<String, String> form = form(request.body);
            JsonElement stored = data.get("users");
            JsonElement user = stored == null ? null : stored.getAsJsonObject().get(form.getOrDefault("username", ""));
            JsonObject reply = new JsonObject();
            if (user == null || !user.getAsJsonObject().get("password").getAsString().equals(form.get("password"))) {
                reply.addProperty("loginResult", false);
                reply.addProperty("errorCode", 1);
                reply.addProperty("errorMessage", "The username or password is incorrect.");
                return new Reply(400, reply.toString());
            }
            reply.addProperty("loginResult", true);
            reply.addProperty("username", form.get("username"));
            for (String key : new String[]{"email", "mobileNumber", "otpPreferredMethod"}) {
                reply.add(key, user.getAsJsonObject().get(key));
            }
            return Reply.json(reply);
        });
        // Add a trip: the form's booking code and last name look up data "bookings" (keyed "CODE/LASTNAME").
        route("POST", "/web/api/v1/mobileapp/bookings", (request, data) -> {
            Map<String, String> form = form(request.body);
            JsonElement stored = data.get("bookings");
            String key = form.getOrDefault("bookingref", "").toUpperCase() + "/" + form.getOrDefault("lastname", "").toUpperCase();
            JsonElement booking = stored == null ? null : stored.getAsJsonObject().get(key);
            JsonObject reply = new JsonObject();
            reply.addProperty("success", booking != null);
            if (booking == null) {
                reply.addProperty("errorMessage", "Booking not found");
                return new Reply(404, reply.toString());
            }
            // A logged-in user's lookup adds the booking to the user's trips (data "trips", TripsRoutes), and the reply
            // lists all of them, as the trips fetch does (the app keeps the reply's bookings as its whole list).
            com.google.gson.JsonArray bookings = new com.google.gson.JsonArray();
            java.util.List<String> token = request.headers.get("x-matoken");
            if (token != null) {
                JsonObject trips = (JsonObject) data.computeIfAbsent("trips", name -> new JsonObject());
                synchronized (trips) {
                    if (!trips.has(token.get(0))) {
                        trips.add(token.get(0), new JsonArray());
                    }
                    if (!trips.getAsJsonArray(token.get(0)).contains(new com.google.gson.JsonPrimitive(key))) {
                        trips.getAsJsonArray(token.get(0)).add(key);
                    }
                    for (JsonElement held : trips.getAsJsonArray(token.get(0))) {
                        bookings.add(stored.getAsJsonObject().get(held.getAsString()));
                    }
                }
            } else {
                bookings.add(booking);
            }
            reply.add("bookings", bookings);
            return Reply.json(reply);
        });
        HomeRoutes.add(this);
        WebRoutes.add(this);
        MoreRoutes.add(this);
        BookingRoutes.add(this);
        AccountRoutes.add(this);
        NotificationRoutes.add(this);
        PushRoutes.add(this);
        MbpRoutes.add(this);
        DocumentRoutes.add(this);
        TripsRoutes.add(this);
        BagTagRoutes.add(this);
    }

    /** A url-encoded form body as a map. */
    static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new java.util.HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    public static StandInBackend start() throws IOException {
        StandInBackend backend = new StandInBackend();
        backend.server.start();
        return backend;
    }

    /** Starts the backend with the seed data and points the app's Endpoints (and the bag-tag framework's DCS) at it. */
    public static StandInBackend startForApp() throws IOException {
        StandInBackend backend = start();
        backend.seed(Paths.get("stubs/backend/data"));
        System.setProperty(Endpoints.BASE_PROPERTY, backend.url());
        System.setProperty("bridavia.dcs.base", backend.url() + "dcs/");
        Endpoints.initialize(null);
        app.api.AegeanApi.resetBaseUri();
        return backend;
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** The handler a route was added with (so a later route of the same path can hand requests on to it). */
    public Handler handler(String method, String path) {
        return routes.get(method + " " + path);
    }

    public Map<String, JsonElement> data() {
        return data;
    }

    /** Loads each NAME.json file of the folder into the data under NAME. */
    public void seed(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString().replaceFirst("\\.json$", "");
                data.put(name, JsonParser.parseString(Files.readString(file)));
            }
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = routes.get(request.method + " " + request.path);
            reply = handler == null ? new Reply(404, "{\"error\":\"no such endpoint\"}") : handler.handle(request, data);
        } catch (Exception e) {
            reply = new Reply(500, GSON.toJson(String.valueOf(e)));
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // No kept-alive connections: the app's client would reuse one to a stopped backend of the same port and fail.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the backend on its own, with the seed data, until stopped. */
    public static void main(String[] args) throws IOException {
        StandInBackend backend = start();
        backend.seed(Paths.get(args.length > 0 ? args[0] : "stubs/backend/data"));
        System.out.println(backend.url());
    }
}
