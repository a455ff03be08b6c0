/*
 * Describes the HTTP calls to the website and portal back ends as request objects, each giving a
 * Uri and, for form calls, a body as a map or a JSON object. Most URIs are built from the shared
 * static baseUri, which is read from Endpoints.getWebsiteUrl() when the class loads and read again
 * only by resetBaseUri. ProfileRequest reads the website URL directly, and the two Pax requests
 * use the portal URL. Every ApiFormRequest subclass here throws from getBody, so callers must use
 * getBodyMap or getBodyJson. getHeaders supplies the headers sent alongside.
 */
package app.api;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import account.AccountRepository;
import app.core.DefaultBaseComponents;
import app.core.LocaleManager;

public class AegeanApi {
    /**
     * Static and shared by every nested request that reads it, so a change of website URL reaches
     * those requests only after resetBaseUri runs.
     */
    private static Uri baseUri = Endpoints.getWebsiteUrl();
    /**
     * Builds a new map on each call and wraps each value in a one-element list to fit the
     * multi-valued header type. The token header is added only when the repository reports a
     * login, so anonymous calls carry just the fixed version header.
     */
    public static Map<String, List<String>> getHeaders() {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("x-app-version", Collections.singletonList("28"));
        // The logged-in check runs on every call, so headers follow the login state at the moment
        // they are built.
        AccountRepository accountRepository = DefaultBaseComponents.INSTANCE.createDefaultConfig();

        if (accountRepository.isLoggedIn()) {
            headers.put("x-matoken", Collections.singletonList(accountRepository.getLoginToken()));
        }

        return headers;
    }

    /**
     * Requests whose Uri was already built keep the old base, because getUri reads baseUri only
     * when it is called.
     */
    public static void resetBaseUri() {
        baseUri = Endpoints.getWebsiteUrl();
    }

    public static class LoginRequest2 extends ApiFormRequest {
        private String username, password;
        private Boolean longTermToken;

        public LoginRequest2(String username, String password, Boolean longTermToken) {
            this.username = username;
            this.password = password;
            this.longTermToken = longTermToken;
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in MyAegeanAPI");
        }

        @Override
        public Uri getUri() {
            // appendEncodedPath adds the path without percent-encoding it, after any path already
            // in baseUri. A base ending in path segment "x" gives "x/api/v1/mobileapp/login".
            return baseUri.buildUpon()
                .appendEncodedPath("api/v1/mobileapp/login")
                .build();
        }

        /**
         * Each value is one-element list form data. The Boolean is turned into "true" or "false",
         * so longTermToken must not be null, or toString throws here rather than in the
         * constructor.
         */
        public Map<String, List<String>> getBodyMap() {
            Map<String, List<String>> requestData = new HashMap<>();
            requestData.put("username", Collections.singletonList(this.username));
            requestData.put("password", Collections.singletonList(this.password));
            requestData.put("LongTermToken", Collections.singletonList(this.longTermToken.toString()));
            return requestData;
        }
    }

    public static class SendOtpRequest extends ApiFormRequest {
        private String channel, username;

        /**
         * Only stores the arguments. The language is not captured here but read later, in
         * getBodyMap.
         */
        public SendOtpRequest(String channel, String username) {
            this.channel = channel;
            this.username = username;
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in MyAegeanAPI");
        }

        @Override
        public Uri getUri() {
            return baseUri.buildUpon()
                    .appendEncodedPath("api/v1/MobileApp/SendOTP")
                    .build();
        }

        public Map<String, List<String>> getBodyMap() {
            Map<String, List<String>> requestData = new HashMap<>();
            // Reads the selected language each time the map is built, so a language change made
            // after construction is still sent.
            requestData.put("", Collections.singletonList(LocaleManager.requireInstance().getSelectedLanguage().getCode()));
            requestData.put("Channel", Collections.singletonList(this.channel));
            requestData.put("Username", Collections.singletonList(this.username));
            return requestData;
        }
    }

    public static class ValidateOtpRequest extends ApiFormRequest {
        private String otp, username;
        private Boolean longTermToken;

        public ValidateOtpRequest(String otp, String username, Boolean longTermToken) {
            this.otp = otp;
            this.username = username;
            this.longTermToken = longTermToken;
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in MyAegeanAPI");
        }

        @Override
        public Uri getUri() {
            return baseUri.buildUpon()
                    .appendEncodedPath("api/v1/MobileApp/ValidateOtp")
                    .build();
        }

        /**
         * Key names and their case differ between endpoints ("Username" here, "username" in
         * LoginRequest2), so each map must match its own endpoint.
         */
        public Map<String, List<String>> getBodyMap() {
            Map<String, List<String>> requestData = new HashMap<>();
            requestData.put("", Collections.singletonList(this.otp));
            requestData.put("Username", Collections.singletonList(this.username));
            requestData.put("LongTermToken", Collections.singletonList(this.longTermToken.toString()));
            return requestData;
        }
    }

    /**
     * Supplies only the endpoint. It has no body map, and its getBody throws.
     */
    public static class HealthDocumentsRequest extends ApiFormRequest {
        @Override
        public String getBody() {
            throw new RuntimeException("Not using getBody() or getBodyMap() for this call but sending a JSON Object in the Repository");
        }

        @Override
        public Uri getUri() {
            return baseUri.buildUpon()
                    .appendEncodedPath("api/v1/MobileApp/GetHealthDocuments")
                    .build();
        }
    }

    public static class UpdateProfileRequest extends ApiFormRequest {
        /**
         * Holds the caller's map by reference, so entries the caller changes before getBodyMap
         * runs are included.
         */
        private final HashMap<String, String> formFields;

        public UpdateProfileRequest(HashMap<String, String> formFields) {
            this.formFields = formFields;
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in MyAegeanAPI");
        }

        @Override
        public Uri getUri() {
            return baseUri.buildUpon()
                    .appendEncodedPath("api/v1/mobileapp/update-profile-data")
                    .build();
        }

        /**
         * Copies each entry into a one-element list. An empty formFields gives an empty body, and
         * entry order follows HashMap iteration, which is not fixed.
         */
        public Map<String, List<String>> getBodyMap() {
            Map<String, List<String>> requestData = new HashMap<>();

            for (Map.Entry<String, String> entry : this.formFields.entrySet()) {
                requestData.put(entry.getKey(), Collections.singletonList(entry.getValue()));
            }
            return requestData;
        }
    }

    public static class BookingLookupRequest extends ApiFormRequest {
        private String firstName, lastName, bookingRef;

        public BookingLookupRequest(String firstName, String lastName, String bookingRef) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.bookingRef = bookingRef;
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in MyAegeanAPI");
        }

        @Override
        public Uri getUri() {
            // The same path as BookingsRequest, but this call sends the names and reference as
            // form fields.
            return baseUri.buildUpon()
                    .appendEncodedPath("api/v1/mobileapp/bookings")
                    .build();
        }

        public Map<String, List<String>> getBodyMap() {
            Map<String, List<String>> requestData = new HashMap<>();
            requestData.put("firstname", Collections.singletonList(this.firstName));
            requestData.put("lastname", Collections.singletonList(this.lastName));
            requestData.put("bookingref", Collections.singletonList(this.bookingRef));
            return requestData;
        }
    }

    public static class PaxInformationRequest extends ApiFormRequest {
        private final String deviceId;
        private final String value;

        public PaxInformationRequest(String deviceId, String value) {
            this.deviceId = deviceId;
            this.value = value;
        }

        @Override
        public String getBody() {
            throw new RuntimeException("Not using getBody() or getBodyMap() for this call but using getBodyJson()");
        }

        @Override
        public Uri getUri() {
            // Built from the portal URL, not baseUri, so resetBaseUri does not affect it.
            // appendQueryParameter encodes the value and adds app_version.
            return Endpoints.getPortalUrl().buildUpon()
                    .appendEncodedPath("cki/pax-identification/information.do")
                    .appendQueryParameter("app_version", "28")
                    .build();
        }

        /**
         * Gson's addProperty stores a null String as JsonNull, so null fields are still sent as
         * keys.
         */
        public JsonObject getBodyJson() {
            JsonObject requestData = new JsonObject();
            requestData.addProperty("did", this.deviceId);
            requestData.addProperty("", this.value);
            return requestData;
        }
    }

    public static class PaxVerifyRequest extends ApiFormRequest {
        private final String deviceId;
        private final String identificationNumber;
        private final String departure;
        private final String arrival;
        private final String departureDate;
        private final String firstName;
        private final String lastName;

        /**
         * All seven arguments are Strings, so the compiler cannot catch a swapped order. Callers
         * must keep this parameter order.
         */
        public PaxVerifyRequest(String deviceId, String identificationNumber, String departure, String arrival, String departureDate, String firstName, String lastName) {
            this.deviceId = deviceId;
            this.identificationNumber = identificationNumber;
            this.departure = departure;
            this.arrival = arrival;
            this.departureDate = departureDate;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        @Override
        public String getBody() {
            throw new RuntimeException("Not using getBody() or getBodyMap() for this call but using getBodyJson()");
        }

        @Override
        public Uri getUri() {
            return Endpoints.getPortalUrl().buildUpon()
                    .appendEncodedPath("cki/pax-identification/verify.do")
                    .appendQueryParameter("app_version", "28")
                    .build();
        }

        /**
         * A new JsonObject on each call, so repeated calls never share or mutate one body.
         */
        public JsonObject getBodyJson() {
            JsonObject requestData = new JsonObject();
            requestData.addProperty("did", this.deviceId);
            requestData.addProperty("identificationnumber", this.identificationNumber);
            requestData.addProperty("departure", this.departure);
            requestData.addProperty("arrival", this.arrival);
            requestData.addProperty("departuredate", this.departureDate);
            requestData.addProperty("fname", this.firstName);
            requestData.addProperty("lname", this.lastName);
            return requestData;
        }
    }

    /**
     * Extends ApiRequest directly and inherits a null body. The lang query parameter is read each
     * time getUri runs.
     */
    public static class BookingsRequest extends ApiRequest {
        @Override
        public Uri getUri() {
            return baseUri.buildUpon()
                    .appendEncodedPath("api/v1/mobileapp/bookings")
                    .appendQueryParameter("lang", LocaleManager.requireInstance().getSelectedLanguage().getCode())
                    .build();
        }
    }

    public static class ProfileRequest extends ApiRequest {
        @Override
        public Uri getUri() {
            // Reads the website URL itself rather than baseUri, so it follows endpoint changes
            // without resetBaseUri.
            return Endpoints.getWebsiteUrl().buildUpon()
                    .appendEncodedPath("api/v1/mobileapp/profile")
                    .build();
        }
    }
}
