/*
 * Stand-in for the account web services of the app's backend: the second factor (SendOTP keeps the code it "sends"
 * with the user, ValidateOtp checks it and issues a login token), the profile of the token's user and its update,
 * the login with a Google sign-in (the user whose stored googleIdToken the form's googleAuthCode is), and the site's
 * return page of the Apple sign-in (pages/apple-sign-in.html starts it).
 * Users are data "users" (stubs/backend/data/users.json, keyed by username).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void add(StandInBackend b) {
        // Login with Google posts to the credentials login's path: the account's token under googleAuthCode. A known
        // account gets the contact details and no token (a second factor follows); else errorCode 19 (invalid code).
        StandInBackend.Handler credentials = b.handler("POST", "/web/api/v1/mobileapp/login");
        b.route("POST", "/web/api/v1/mobileapp/login", (request, data) -> {
            String code = form(request).get("googleAuthCode");
            if (code == null) {
                return credentials.handle(request, data);
            }
            JsonObject reply = new JsonObject();
            JsonElement users = data.get("users");
            for (Map.Entry<String, JsonElement> entry : users == null ? java.util.Set.<Map.Entry<String, JsonElement>>of() : users.getAsJsonObject().entrySet()) {
                JsonObject user = entry.getValue().getAsJsonObject();
                if (user.has("googleIdToken") && user.get("googleIdToken").getAsString().equals(code)) {
                    reply.addProperty("loginResult", true);
                    reply.addProperty("username", entry.getKey());
                    for (String key : new String[]{"email", "mobileNumber", "otpPreferredMethod"}) {
                        reply.add(key, user.get(key));
                    }
                    return StandInBackend.Reply.json(reply);
                }
            }
            reply.addProperty("loginResult", false);
            reply.addProperty("errorCode", 19);
            com.google.gson.JsonArray detail = new com.google.gson.JsonArray();
            detail.add("The Google sign-in is not valid.");
            reply.add("errorData", detail);
            return new StandInBackend.Reply(400, reply.toString());
        });
        // Apple posts the authorization code of the signed-in Apple ID to the site's return address (form_post); the
        // site's page hands the user whose stored appleCode it is to the app (bridge "loggedIn": no token, so the
        // second factor follows).
        b.route("POST", "/web/apple-sign-in/callback", (request, data) -> {
            String code = form(request).get("code");
            JsonElement users = data.get("users");
            for (Map.Entry<String, JsonElement> entry : users == null ? java.util.Set.<Map.Entry<String, JsonElement>>of() : users.getAsJsonObject().entrySet()) {
                JsonObject user = entry.getValue().getAsJsonObject();
                if (user.has("appleCode") && user.get("appleCode").getAsString().equals(code)) {
                    JsonObject details = new JsonObject();
                    details.addProperty("twoFactorUsername", entry.getKey());
                    details.add("twoFactorEmail", user.get("email"));
                    details.add("twoFactorMobileNumber", user.get("mobileNumber"));
                    details.add("twoFactorPreferred2FAMethod", user.get("otpPreferredMethod"));
                    details.add("twoFactorFFN", user.getAsJsonObject("profile").get("frequentFlyerId"));
                    JsonObject call = new JsonObject();
                    call.addProperty("action", "loggedIn");
                    call.add("data", details);
                    return new StandInBackend.Reply(200, "<!DOCTYPE html>\n<html><head><title>Signed in</title>\n<script>\n"
                            + "  window.onload = function () { AndroidJS.triggerJSON('" + call + "'); };\n</script></head>\n"
                            + "<body><p>Signed in</p></body></html>\n");
                }
            }
            return new StandInBackend.Reply(401, "<!DOCTYPE html><html><head><title>Sign in</title></head><body><p>Apple sign-in failed</p></body></html>");
        });
        // The OTP is sent to the user's email or phone ("Channel"); here it is only kept with the user.
        b.route("POST", "/web/api/v1/MobileApp/SendOTP", (request, data) -> {
            JsonObject user = user(data, form(request).get("Username"));
            JsonObject reply = new JsonObject();
            reply.addProperty("result", user != null);
            if (user == null) {
                reply.addProperty("errorMessage", "Unknown user");
                return StandInBackend.Reply.json(reply);
            }
            user.addProperty("otp", String.format("%06d", new java.util.Random().nextInt(1_000_000)));
            user.addProperty("otpChannel", form(request).get("Channel"));
            reply.addProperty("durationInSeconds", 30);
            return StandInBackend.Reply.json(reply);
        });
        // The app sends the code under an empty field name (AegeanApi.ValidateOtpRequest).
        b.route("POST", "/web/api/v1/MobileApp/ValidateOtp", (request, data) -> {
            Map<String, String> form = form(request);
            JsonObject user = user(data, form.get("Username"));
            JsonObject reply = new JsonObject();
            boolean valid = user != null && user.has("otp") && user.get("otp").getAsString().equals(form.get(""));
            reply.addProperty("result", valid);
            if (!valid) {
                reply.addProperty("errorCode", "605");
                reply.addProperty("errorMessage", "The code is not valid.");
                return StandInBackend.Reply.json(reply);
            }
            user.remove("otp");
            String token = UUID.randomUUID().toString();
            user.addProperty("token", token);
            reply.addProperty("token", token);
            reply.add("frequentFlyerId", user.getAsJsonObject("profile").get("frequentFlyerId"));
            return StandInBackend.Reply.json(reply);
        });
        // The profile of the user whose token the request carries (header x-matoken).
        b.route("GET", "/web/api/v1/mobileapp/profile", (request, data) -> {
            JsonObject user = byToken(request, data);
            return user == null ? new StandInBackend.Reply(401, "{}") : StandInBackend.Reply.json(user.get("profile"));
        });
        // Profile fields the web pages hand over: kept in the token's user's profile.
        b.route("POST", "/web/api/v1/mobileapp/update-profile-data", (request, data) -> {
            JsonObject user = byToken(request, data);
            if (user == null) {
                return new StandInBackend.Reply(401, "{}");
            }
            form(request).forEach((key, value) -> user.getAsJsonObject("profile").addProperty(key, value));
            return new StandInBackend.Reply(200, "{}");
        });
    }

    private static Map<String, String> form(StandInBackend.Request request) throws java.io.IOException {
        return StandInBackend.form(request.body);
    }

    private static JsonObject user(Map<String, JsonElement> data, String username) {
        JsonElement users = data.get("users");
        JsonElement user = users == null || username == null ? null : users.getAsJsonObject().get(username);
        return user == null ? null : user.getAsJsonObject();
    }

    private static JsonObject byToken(StandInBackend.Request request, Map<String, JsonElement> data) {
        List<String> token = request.headers.get("x-matoken");
        JsonElement users = data.get("users");
        if (token == null || users == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> user : users.getAsJsonObject().entrySet()) {
            JsonElement stored = user.getValue().getAsJsonObject().get("token");
            if (stored != null && stored.getAsString().equals(token.get(0))) {
                return user.getValue().getAsJsonObject();
            }
        }
        return null;
    }
}
