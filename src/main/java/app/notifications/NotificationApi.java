/*
 * Builds the request objects the app sends to its notification service. The requests cover general
 * and miles-and-bonus subscriptions, email changes, flight-event subscriptions, message download,
 * and device-token and language updates. Each nested class extends ApiFormRequest and returns from
 * getUri a path appended to the shared base URI builder. Most classes carry their data either as a
 * JsonObject from buildParams or as a header map from getHeaders. Both read the device token, the
 * selected language code and the app version from the NotificationsHelper and LocaleManager
 * singletons at call time. The static helpers at the end build header maps carrying the app token,
 * the language and an optional content type.
 */
package app.notifications;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalvalor.android.booking.data.BookingSummary;
import com.jalvalor.android.notifications.data.OFESubscriptionRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.api.AegeanUrls;
import app.api.ApiFormRequest;
import app.core.LocaleManager;
import app.core.NotificationsHelper;

public class NotificationApi {

    /**
     * Returns a new mutable HashMap on each call, so a caller such as TokenUpdateRequest can
     * overwrite or add entries without touching other requests. The token is read when this runs,
     * and Collections.singletonList accepts null, so a missing token becomes a one-element list
     * holding null.
     */
    private static Map<String, List<String>> defaultHeaders() {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put(PARAM_DEVICE_TOKEN, Collections.singletonList(NotificationsHelper.getInstance().getGcmToken()));
        headers.put(PARAM_LANGUAGE, Collections.singletonList(LocaleManager.requireInstance().getSelectedLanguage().getCode()));
        // Keep this version value in step with the one in addDefaultParams, because the header
        // path and the JSON path are meant to report the same version.
        headers.put(PARAM_APP_VERSION, Collections.singletonList("28"));
        return headers;
    }

    /**
     * Has no fields of its own. The language reaches the server only through the "l" header, which
     * defaultHeaders reads when getHeaders is called. The header therefore reflects the language
     * selected at send time, not at construction.
     */
    public static class LanguageUpdateRequest extends ApiFormRequest {

        @NonNull
        @Override
        public Uri getUri() {
            return AegeanUrls.baseHotelBuilder()
                    .appendEncodedPath("api/notification-subscription-service/language-update")
                    .build();
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in NotificationAPI");
        }

        public Map<String, List<String>> getHeaders() {
            return defaultHeaders();
        }
    }

    /**
     * These keys are shared by the header maps and the JSON params. A rename here changes both
     * wire formats at once.
     */
    private static final String PARAM_DEVICE_TOKEN = "deviceToken";
    private static final String PARAM_APP_VERSION = "app_version";
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_CHANNEL_TYPE = "channelType";
    private static final String PARAM_LANGUAGE = "l";
    private static final String ACTION_SUBSCRIBE = "SUBSCRIBE";

    /**
     * Subscribes this device to the general subscription type over the FCM channel, optionally
     * tied to an email.
     */
    public static class SubscribeRequest extends ApiFormRequest {

        private static final String PARAM_EMAIL = "email";
        private static final String CHANNEL_FCM = "FCM";
        private static final String PARAM_SUBSCRIPTION_TYPE = "subscriptionType";
        private static final String SUBSCRIPTION_TYPE = "MY_AEGEAN";

        private String email;

        public SubscribeRequest(String email) {
            this.email = email;
        }

        @NonNull
        @Override
        public Uri getUri() {
            return AegeanUrls.baseHotelBuilder()
                    .appendEncodedPath("api/notification-subscription-service/subscription")
                    .build();
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in NotificationAPI");
        }

        /**
         * Key order follows insertion, because Gson's JsonObject keeps insertion order. For new
         * SubscribeRequest(null), the result holds six keys: deviceToken, l, app_version,
         * subscriptionType, action=SUBSCRIBE and channelType=FCM.
         */
        public JsonObject buildParams() {
            JsonObject params = new JsonObject();
            addDefaultParams(params);
            params.addProperty(PARAM_SUBSCRIPTION_TYPE, SUBSCRIPTION_TYPE);
            params.addProperty(PARAM_ACTION, ACTION_SUBSCRIBE);
            // TextUtils.isEmpty is true for both null and "". In either case the email key is left
            // out entirely instead of being sent empty.
            if (!TextUtils.isEmpty(email)) {
                params.addProperty(PARAM_EMAIL, email);
            }
            params.addProperty(PARAM_CHANNEL_TYPE, CHANNEL_FCM);
            return params;
        }
    }

    /**
     * Uses the same URI and the same keys as SubscribeRequest. Only the action value differs, and
     * that value is how the two requests are told apart.
     */
    public static class UnsubscribeRequest extends ApiFormRequest {

        private static final String PARAM_EMAIL = "email";
        private static final String ACTION_UNSUBSCRIBE = "UNSUBSCRIBE";
        private static final String CHANNEL_FCM = "FCM";
        private static final String PARAM_SUBSCRIPTION_TYPE = "subscriptionType";
        private static final String SUBSCRIPTION_TYPE = "MY_AEGEAN";

        private String email;

        public UnsubscribeRequest(String email) {
            this.email = email;
        }

        @NonNull
        @Override
        public Uri getUri() {
            return AegeanUrls.baseHotelBuilder()
                    .appendEncodedPath("api/notification-subscription-service/subscription")
                    .build();
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in NotificationAPI");
        }

        public JsonObject buildParams() {
            JsonObject params = new JsonObject();
            addDefaultParams(params);
            params.addProperty(PARAM_SUBSCRIPTION_TYPE, SUBSCRIPTION_TYPE);
            params.addProperty(PARAM_ACTION, ACTION_UNSUBSCRIBE);
            if (!TextUtils.isEmpty(email)) {
                params.addProperty(PARAM_EMAIL, email);
            }
            params.addProperty(PARAM_CHANNEL_TYPE, CHANNEL_FCM);
            return params;
        }
    }


    /**
     * Moves an existing subscription from one email to another. Unlike the other subscription
     * requests, it sends the channelType value UPDATE_CUSTOMER rather than FCM.
     */
    public static class UpdateEmailRequest extends ApiFormRequest {

        private static final String ACTION_UPDATE_SUBSCRIPTION_EMAIL = "UPDATESUBSCRIPTIONBYPREVIOUSMAIL";

        private static final String PARAM_CHANNEL_TYPE = "channelType";

        private static final String PARAM_EMAIL = "email";
        private static final String PARAM_PREVIOUS_EMAIL = "previousEmail";

        private static final String CHANNEL_TYPE = "UPDATE_CUSTOMER";

        private static final String PARAM_SUBSCRIPTION_TYPE = "subscriptionType";
        private static final String SUBSCRIPTION_TYPE = "MY_AEGEAN";

        private final String email;
        private final String previousEmail;

        /**
         * The previous address comes first and the new address second. Swapping the two arguments
         * silently reverses the update.
         */
        public UpdateEmailRequest(String previousMail, String email) {
            this.email = email;
            this.previousEmail = previousMail;
        }

        @NonNull
        @Override
        public Uri getUri() {
            return AegeanUrls.baseHotelBuilder()
                    .appendEncodedPath("api/notification-subscription-service/subscription")
                    .build();
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in NotificationAPI");
        }

        public JsonObject buildParams() {
            JsonObject params = new JsonObject();
            addDefaultParams(params);
            params.addProperty(PARAM_SUBSCRIPTION_TYPE, SUBSCRIPTION_TYPE);
            params.addProperty(PARAM_ACTION, ACTION_UPDATE_SUBSCRIPTION_EMAIL);
            if (!TextUtils.isEmpty(email)) {
                params.addProperty(PARAM_EMAIL, email);
            }
            // Each address is checked on its own, so a request can carry only email, only
            // previousEmail, or neither when both are empty.
            if (!TextUtils.isEmpty(previousEmail)) {
                params.addProperty(PARAM_PREVIOUS_EMAIL, previousEmail);
            }
            params.addProperty(PARAM_CHANNEL_TYPE, CHANNEL_TYPE);
            return params;
        }
    }

    /**
     * Keyed by the frequent-flyer number instead of an email, and with no emptiness check on that
     * number.
     */
    public static class MilesSubscribeRequest extends ApiFormRequest {

        private static final String SUBSCRIPTION_TYPE = "MILES_AND_BONUS";
        private static final String PARAM_FREQUENT_FLYER = "frequentFlyerNo";
        private static final String PARAM_SUBSCRIPTION_TYPE = "subscriptionType";
        private static final String PARAM_CHANNEL_TYPE = "channelType";
        private static final String CHANNEL_FCM = "FCM";

        private String frequentFlyerNo;

        public MilesSubscribeRequest(String frequentFlyerNo) {
            this.frequentFlyerNo = frequentFlyerNo;
        }

        @NonNull
        @Override
        public Uri getUri() {
            return AegeanUrls.baseHotelBuilder()
                    .appendEncodedPath("api/notification-subscription-service/subscription")
                    .build();
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in NotificationAPI");
        }

        public JsonObject buildParams() {
            JsonObject params = new JsonObject();
            addDefaultParams(params);
            params.addProperty(PARAM_SUBSCRIPTION_TYPE, SUBSCRIPTION_TYPE);
            params.addProperty(PARAM_ACTION, ACTION_SUBSCRIBE);
            // The number is added unconditionally. Gson stores a null String as JSON null, so a
            // null number is sent as an explicit null rather than left out.
            params.addProperty(PARAM_FREQUENT_FLYER, frequentFlyerNo);
            params.addProperty(PARAM_CHANNEL_TYPE, CHANNEL_FCM);
            return params;
        }
    }

    /**
     * Mirrors MilesSubscribeRequest, with UNSUBSCRIBE as the only differing value.
     */
    public static class MilesUnsubscribeRequest extends ApiFormRequest {

        private static final String SUBSCRIPTION_TYPE = "MILES_AND_BONUS";
        private static final String ACTION_UNSUBSCRIBE = "UNSUBSCRIBE";
        private static final String PARAM_FREQUENT_FLYER = "frequentFlyerNo";
        private static final String PARAM_SUBSCRIPTION_TYPE = "subscriptionType";
        private static final String PARAM_CHANNEL_TYPE = "channelType";
        private static final String CHANNEL_FCM = "FCM";

        private String frequentFlyerNo;

        public MilesUnsubscribeRequest(String frequentFlyerNo) {
            this.frequentFlyerNo = frequentFlyerNo;
        }

        @NonNull
        @Override
        public Uri getUri() {
            return AegeanUrls.baseHotelBuilder()
                    .appendEncodedPath("api/notification-subscription-service/subscription")
                    .build();
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in NotificationAPI");
        }

        public JsonObject buildParams() {
            JsonObject params = new JsonObject();
            addDefaultParams(params);
            params.addProperty(PARAM_SUBSCRIPTION_TYPE, SUBSCRIPTION_TYPE);
            params.addProperty(PARAM_ACTION, ACTION_UNSUBSCRIBE);
            params.addProperty(PARAM_FREQUENT_FLYER, frequentFlyerNo);
            params.addProperty(PARAM_CHANNEL_TYPE, CHANNEL_FCM);
            return params;
        }
    }

    /**
     * Writes the three shared keys into the given object in place and returns that same object.
     * Every buildParams calls it first, and none of the keys added afterwards overlap these three.
     */
    private static JsonObject addDefaultParams(JsonObject params) {
        params.addProperty(PARAM_DEVICE_TOKEN, NotificationsHelper.getInstance().getGcmToken());
        params.addProperty(PARAM_LANGUAGE, LocaleManager.requireInstance().getSelectedLanguage().getCode());
        params.addProperty(PARAM_APP_VERSION, "28");
        return params;
    }

    /**
     * Subscribes to flight events for one booking. Unlike the other requests, its data goes out as
     * the serialized body returned by getBody.
     */
    public static class OfeSubscribeRequest extends ApiFormRequest {

        /**
         * Filled once in the constructor. The device token and the event list are therefore fixed
         * when the request is created, not when getBody serializes it.
         */
        private OFESubscriptionRequest subscriptionRequest = new OFESubscriptionRequest();

        /**
         * Only flight number, carrier, date, pnr and passenger names are copied from the booking
         * summary. The token and event flags come from NotificationsHelper at this moment.
         */
        public OfeSubscribeRequest(BookingSummary bookingSummary) {
            subscriptionRequest.setFlightNumber(bookingSummary.flightNumber);
            subscriptionRequest.setCarrierCode(bookingSummary.carrierCode);
            subscriptionRequest.setFlightDate(bookingSummary.flightDate);
            subscriptionRequest.setPnr(bookingSummary.pnr);
            subscriptionRequest.setFirstName(bookingSummary.firstName);
            subscriptionRequest.setLastName(bookingSummary.lastName);
            subscriptionRequest.setPushChannelType("FCM");
            subscriptionRequest.setDeviceToken(NotificationsHelper.getInstance().getGcmToken());
            subscriptionRequest.setDisabledEvents(buildDisabledEvents());
        }

        /**
         * Adds one event name for each NotificationsHelper flag that is true. For example,
         * gate-open true and the other two false gives ["GATE_OPEN"], and all false gives an empty
         * list.
         */
        private List<String> buildDisabledEvents() {
            NotificationsHelper helper = NotificationsHelper.getInstance();
            List<String> disabledEvents = new ArrayList<>();
            if (helper.isGateOpen()) {
                disabledEvents.add("GATE_OPEN");
            }
            if (helper.isBaggageBelt()) {
                disabledEvents.add("BAGGAGE_BELT");
            }
            if (helper.isPhiloxenia()) {
                disabledEvents.add("PHILOXENIA");
            }
            return disabledEvents;
        }

        @NonNull
        @Override
        public Uri getUri() {
            return AegeanUrls.baseHotelBuilder()
                    .appendEncodedPath("api/notification-subscription-service/ofe-subscription")
                    .build();
        }

        @Override
        public String getBody() {
            // Serializes the current state of subscriptionRequest on each call, using a new Gson
            // instance.
            return new Gson().toJson(subscriptionRequest);
        }
    }

    /**
     * Asks the message download service for messages, passing the last stored message timestamp
     * alongside the shared params.
     */
    public static class MessagesDownloadRequest extends ApiFormRequest  {

        private static final String PARAM_LATEST_MESSAGES_TS = "latestMessageTimestamp";

        @NonNull
        @Override
        public Uri getUri() {
            return AegeanUrls.baseHotelBuilder()
                    .appendEncodedPath("api/message-download-service/messages")
                    .build();
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in NotificationAPI");
        }

        public JsonObject buildParams() {
            JsonObject params = new JsonObject();
            addDefaultParams(params);
            // Read when buildParams runs. If nothing is stored and null comes back, Gson writes
            // the timestamp key as JSON null.
            String latestTimeStamp = NotificationsHelper.getInstance().getLatestMessageTimestamp();
            params.addProperty(PARAM_LATEST_MESSAGES_TS, latestTimeStamp);
            return params;
        }
    }

    public static class TokenUpdateRequest extends ApiFormRequest {

        private String priorDeviceToken;
        private String deviceToken;

        public TokenUpdateRequest(String priorDeviceToken, String deviceToken) {
            this.priorDeviceToken = priorDeviceToken;
            this.deviceToken = deviceToken;
        }

        @NonNull
        @Override
        public Uri getUri() {
            return AegeanUrls.baseHotelBuilder()
                    .appendEncodedPath("api/notification-subscription/token-update")
                    .build();
        }

        @Override
        public String getBody() {
            throw new RuntimeException("getBody() not implemented in NotificationAPI");
        }

        /**
         * Starts from defaultHeaders and then replaces its deviceToken with the token passed in.
         * For example, ("old", "new") sends deviceToken=new and priorDeviceToken=old, and (null,
         * "new") sends only deviceToken=new. An empty prior token still passes the null check and
         * is sent.
         */
        public Map<String, List<String>> getHeaders() {
            Map<String, List<String>> headers = defaultHeaders();
            headers.put(PARAM_DEVICE_TOKEN, Collections.singletonList(deviceToken));
            if (priorDeviceToken != null) {
                headers.put("priorDeviceToken", Collections.singletonList(priorDeviceToken));
            }
            return headers;
        }
    }

    /**
     * Builds on appTokenHeaders, adds the language, and adds Content-Type only when a non-empty
     * value is given.
     */
    public static Map<String, List<String>> headersWithContentType(String contentType) {
        Map<String, List<String>> headers = appTokenHeaders();
        headers.put(PARAM_LANGUAGE, Collections.singletonList(LocaleManager.requireInstance().getSelectedLanguage().getCode()));
        if (!TextUtils.isEmpty(contentType)) headers.put("Content-Type", Collections.singletonList(contentType));
        return headers;
    }

    /**
     * Returns a new HashMap on each call so that callers like headersWithContentType can add
     * entries to it.
     */
    public static Map<String, List<String>> appTokenHeaders() {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("X-App-Token", Collections.singletonList("YOUR_NOTIFICATION_APP_TOKEN"));
        return headers;
    }

}
