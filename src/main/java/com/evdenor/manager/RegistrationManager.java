package com.evdenor.manager;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.Data;

import core.PushEngagement;
import core.RequestParamsProvider;
import core.HttpResponse;
import core.PushLogger;
import core.ErrorCallback;
import core.AppPermission;
import core.EventType;
import core.UrlBuilder;

import util.ExceptionUtils;
import util.StringUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. It builds registration and unregistration payloads from the collected
 * listeners and decides whether a registration is due. It receives request results from
 * RegistrationRequester and tracked app events from AppStateTracker.
 */
enum RegistrationManager implements RegistrationCallback, AppStateTracker.EventCallback {
    INSTANCE;

    private Context context;
    private RegistrationRequester requester;
    private ErrorCallback pendingCallback;
    private boolean notificationChecked;
    private PreferenceStore prefs;
    private HashMap<String, String> registrationData;
    private HashMap<String, String> unregistrationData;
    private List<RequestParamsProvider> listeners;

    RegistrationManager() {
        // Copy-on-write, so the payload loops iterate over a snapshot while another thread may add
        // a listener.
        listeners = new CopyOnWriteArrayList<>();
        registrationData = new HashMap<>();
        unregistrationData = new HashMap<>();
    }

    /**
     * Check if location changed
     * @param oldLat old latitude
     * @param oldLng old longitude
     * @param newLat new latitude
     * @param newLng new longitude
     * @return true if location changed else false
     */
    private boolean hasLocationChanged(String oldLat, String oldLng, String newLat, String newLng) {
        PushLogger.verbose(StringUtils.concat("PIORegM hLC oLat: ", oldLat));
        PushLogger.verbose(StringUtils.concat("PIORegM hLC nLat: ", newLat));
        PushLogger.verbose(StringUtils.concat("PIORegM hLC oLng: ", oldLng));
        PushLogger.verbose(StringUtils.concat("PIORegM hLC nLng: ", newLng));

        // A distance can only be measured against a saved position that has both coordinates. A
        // null new coordinate makes parseDouble throw NullPointerException, which
        // hasRequestPayloadChanged treats as a change.
        if (!TextUtils.isEmpty(oldLat) && !TextUtils.isEmpty(oldLng)) {
            double defaultLatNew = Double.parseDouble(oldLat);
            double defaultLngNew = Double.parseDouble(oldLng);

            double latNew = Double.parseDouble(newLat);
            double lngNew = Double.parseDouble(newLng);

            // results[0] receives the distance in meters, and the extra slots receive bearings.
            float[] results = new float[4];

            try {
                Location.distanceBetween(
                    defaultLatNew, defaultLngNew, latNew, lngNew, results);

                PushLogger.verbose("PIORegM hLC Location change distance: " + results[0] + "m");
                // The threshold is inclusive: a move of 499.9 m returns false, and 500 m or more
                // returns true.
                if (results[0] >= 500) {
                    //Location has changed by 500 meters or more
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // Any failure to measure counts as a change, so the registration goes ahead.
                PushLogger.verbose("PIORegM hLC " + e.getMessage());
                return true;
            }

            return false;
        } else {
            // With no saved position but a new one, report a change so the first known location
            // gets sent.
            if (!TextUtils.isEmpty(newLat) && !TextUtils.isEmpty(newLng)) {
                PushLogger.verbose("PIORegM hLC Possible location change");
                return true;
            }
        }

        // Neither side has a full coordinate pair, so there is no location difference to report.
        PushLogger.verbose("PIORegM hLC Unable to determine location change");
        return false;
    }

    /**
     * Check if payload has changed between registrations
     * @return true if changed else false
     */
    private boolean hasRequestPayloadChanged() {
        try {
            // Works on a copy so removing the location keys below does not strip them from
            // registrationData, which register still saves and sends.
            HashMap<String, String> newParams = new HashMap<>(registrationData);
            String prevRequestPayload = getSavedPayload();

            // A missing saved payload, on first run or after the preferences were cleared, always
            // counts as a change.
            if (TextUtils.isEmpty(prevRequestPayload)) {
                PushLogger.verbose("PIORegM hRPC No previous request payload found");
                return true;
            }

            HashMap<String, String> savedParams = PushUtils.parseJsonToMap(prevRequestPayload);

            // Location is compared by distance rather than by text, so small coordinate jitter
            // alone does not force a registration. alt, acc and lt are left out of the comparison
            // entirely.
            String newLat = newParams.remove("lat");
            String newLng = newParams.remove("lon");
            newParams.remove("alt");
            newParams.remove("acc");
            newParams.remove("lt");

            String oldLat = savedParams.remove("lat");
            String oldLng = savedParams.remove("lon");
            savedParams.remove("alt");
            savedParams.remove("acc");
            savedParams.remove("lt");

            boolean locationChanged = hasLocationChanged(oldLat, oldLng, newLat, newLng);
            PushLogger.verbose("PIORegM hRPC hasLocationChanged: " + locationChanged);

            //if location has changed force registration
            if (!newParams.equals(savedParams) || locationChanged) {
                //payload difference detected, request should proceed
                return true;
            }

            return false;
        } catch (JSONException | NullPointerException e) {
            // Unparseable saved JSON or a missing value falls through to return true.
            PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIORegM hRPC ")));
        }

        //if any errors were encountered allow request
        return true;
    }

    /**
     * Check if device token is available
     * @return true if exists else false
     */
    private boolean hasDeviceToken() {
        // Registration needs a non-empty "dt" value in the freshly built payload. Without one,
        // register skips the request.
        String dtKey = null;
        if (registrationData != null) {
            if (registrationData.containsKey("dt")) {
                dtKey = registrationData.get("dt");
            }
        }

        PushLogger.verbose(StringUtils.concat("PIORegM iDTA dt: ", dtKey));

        return !TextUtils.isEmpty(dtKey);
    }

    /**
     * Check if last registration date exceeds 12 hours
     * @return true if no registration happened within last 12 hours
     */
    private boolean isRegistrationExpired() {
        // Integer division truncates: 11 h 59 min gives 11, so expiry needs a full 12 hours. With
        // no saved time, the default 0 makes the difference huge, so a first or cleared
        // registration is always expired.
        long diffHours = (System.currentTimeMillis() - prefs.getLong("last_registration_time_in_millis", 0L)) / 1000 / 3600;
        PushLogger.verbose("PIORegM iTFR diff: " + diffHours);

        return diffHours >= 12;
    }

    /**
     * Check if registration need to be done.
     * @return true if registration is needed else false
     */
    private boolean shouldRegister() {
        // Both checks run before they are combined, so both results are always logged.
        boolean hRPC = hasRequestPayloadChanged();
        PushLogger.verbose("PIORegM iRFR hRPC: " + hRPC);

        boolean iTFR = isRegistrationExpired();
        PushLogger.verbose("PIORegM iRFR iTFR: " + iTFR);

        return hRPC || iTFR;
    }

    /**
     * Register with notification service based on app's project id.
     */
    public void registerWithNotificationService() {
        SdkConfigManager configManager = SdkConfigManager.INSTANCE;
        String projectId = configManager.getProjectId();
        String notificationService = configManager.getNotificationService();
        // Only "FCM", in any case, starts a registration; an empty or any other value is logged
        // and ignored.
        if (TextUtils.isEmpty(notificationService)) {
            PushLogger.verbose("PIORegM rWNS No supported notification service was detected, skipping registration.");
            return;
        } else {
            if ("FCM".equalsIgnoreCase(notificationService)) {
                PushLogger.verbose(String.format("PIORegM rWNS Registering device with '%s' servers...", notificationService));

                // The project id is handed over as input data under the key "sender".
                Data data = new Data
                    .Builder()
                    .putString("sender", projectId)
                    .build();

                androidx.work.OneTimeWorkRequest fcmRegistrationWorker = new androidx.work.OneTimeWorkRequest
                    .Builder(OCXFCMRegistrationWorker.class)
                    .setId(UUID.randomUUID())
                    .setInputData(data)
                    .build();

                androidx.work.WorkManager
                    .getInstance(context)
                    .enqueue(fcmRegistrationWorker);

                PushDeviceManager deviceManager = PushDeviceManager.INSTANCE;
                deviceManager.init(context);

                PushLogger.verbose("PIORegM rWNS Your EvdeNor Device ID is: " +
                    deviceManager.getDeviceId());
            } else {
                PushLogger.verbose("PIORegM rWNSx No supported notification service was detected, skipping registration.");
            }
        }
    }

    /**
     * Detect notification service if available or supported.
     */
    private void detectNotificationService() {
        PushLogger.verbose("PIORegM dNS Detecting notification service...");
        try {
            // keeps the checked ClassNotFoundException catch below valid
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // Only a result of 0 stores "FCM" as the notification service. Any other value leaves
            // it unset.
            int gcm = com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            gcm = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            PushLogger.verbose("PIORegM dNS gcm " + gcm);
            if (gcm == 0) {

                PushLogger.verbose("PIORegM dNS Google Play Services found");

                SdkConfigManager.INSTANCE.setNotificationService("FCM");

                return;
            }

            PushLogger.warn("PIORegM dNS Google Play services library not found: " + gcm);
        } catch (ClassNotFoundException e) {
            PushLogger.verbose("PIORegM dNS Google Play services library not found.");
            PushLogger.verbose("PIORegM dNS This library is a required dependency as of EvdeNor SDK 2.11.0");
        }

        PushLogger.warn("PIORegM dNS Device supports no known notification services");
    }

    /**
     * Start device registration with EvdeNor.
     */
    private void performRegistration() {
        // When offline, report failure and return before touching permissions or starting any
        // work.
        boolean internetAvailable = PushUtils.isInternetConnected(context);
        if (!internetAvailable) {
            //if we can't even reach the internet, don't attempt registration
            PushLogger.verbose("PIORegM dR Network unavailable");

            notifyRegistrationResult(
                false, "Network Unavailable");

            return;
        }

        SdkConfigManager configManager = SdkConfigManager.INSTANCE;
        // The permission list is rebuilt on every run, so entries from an earlier attempt cannot
        // open the permission screen again.
        configManager.clearPermissions();

        if (configManager.isLocationEnabled()) {
            if (PushUtils.isOracleCxLocationAvailable()) {
                // Without location permission, the permission the app declares is queued for the
                // runtime request. With it, location updates start right away. The declared
                // permission is null when the reflective lookup fails.
                if (!PushUtils.hasLocationPermission(context)) {
                    String locationPermission = getLocationPermissionDeclared();

                    configManager.addPermission(
                        AppPermission.fromPermission(locationPermission));
                } else {
                    startLocationUpdates();
                }
            } else {
                PushLogger.verbose("PIORegM dR Location SDK not included");
            }
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        PushLogger.verbose("PIORegM dR API level is " + sdkVersion);
        // Notification permission is a runtime permission only from API 33. On lower levels this
        // block is skipped.
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU/* 33 */) {
            //pre-configure notifications on API level 33 and above
            if (configManager.isPushPermissionGranted()) {
                PushLogger.verbose("PIORegM dR Push notifications requested by App");
                boolean hasPushPermission = PushUtils.hasPermission(context, AppPermission.PUSH_NOTIFICATION);

                if (hasPushPermission) {
                    PushLogger.verbose("PIORegM dR Push notifications permission already available");
                } else {
                    int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
                    PushLogger.verbose("PIORegM dR targetSdkVersion is " +
                        targetSdkVersion);

                    // An app targeting 33 or higher must request the permission itself, so it is
                    // queued. An older target instead gets the system prompt once a channel
                    // exists.
                    if (targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                        configManager
                            .addPermission(AppPermission.PUSH_NOTIFICATION);
                    } else {
                        NotificationHandler notifInstance = NotificationHandler.INSTANCE;
                        if (notifInstance.getDefaultChannel() == null) {
                            //a channel is needed to show the push permission prompt
                            PushLogger.verbose("PIORegM dR Creating channel to show push permission prompt");

                            notifInstance.createDefaultChannel();
                        }
                    }
                }
            } else {
                PushLogger.verbose("PIORegM dR Push notifications disabled");
            }
        }

        // registerWithNotificationService runs here only when no permission is pending.
        if (!configManager.getPermissionList().isEmpty()) {
            //there are permissions that need to be granted
            PushLogger.verbose("PIORegM dR Requesting runtime permission(s)");

            configManager.requestPermissions();
        } else {
            PushLogger.verbose("PIORegM dR Runtime permission(s) skipped");

            registerWithNotificationService();
        }
    }

    /**
     * Start location updates from OracleCXLocationSDK
     */
    private void startLocationUpdates() {
        try {
            // Reflection keeps the location SDK optional. If its class or methods are absent, the
            // exception is logged and nothing else happens.
            Class<?> theClass = Class.forName("com.oracle.cx.mobile.location.OracleCXLocationManager");
            Method getInstanceMethod = theClass.getDeclaredMethod("getInstance", Context.class);

            // getInstance is static, hence the null receiver.
            Object instance = getInstanceMethod.invoke(null, context);

            Method part2 = theClass.getDeclaredMethod("requestLocationUpdates");
            part2.invoke(instance);
        } catch (Exception e) {
            PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOM eLM Method not available: ")));
        }
    }

    /**
     * Get location permission as declared in the incoming application's manifest.
     * @return the permission defined in the manifest else <code>null</code>
     */
    private String getLocationPermissionDeclared() {
        try {
            Class<?> theClass = Class.forName("com.oracle.cx.mobile.location.OracleCXLocationManager");
            Method getInstanceMethod = theClass.getDeclaredMethod("getInstance", Context.class);

            Object instance = getInstanceMethod.invoke(null, context);

            Method part2 = theClass.getDeclaredMethod("getLocationPermissionDeclaredInManifest");
            return (String) part2.invoke(instance);
        } catch (Exception e) {
            PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOM eLM Method not available: ")));
        }

        return null;
    }

    /**
     * Retrieve device and related infos datasource objects to add to the queue to be processed.
     * These data source objects will be used when processing an event for a given request.
     */
    public void registerCollectors() {
        // Several collectors are initialized with the context, so this must run after init has
        // stored it.
        if (context == null) {
            PushLogger.warn("PIORM rCP Context missing.. call init");
            return;
        }

        // Order matters: both payload loaders merge with putAll, so a later listener's key
        // overwrites the same key from an earlier one. A second call adds every listener again.
        listeners.add(CategoryProvider.INSTANCE);
        listeners.add(EvdeNorPreferenceManager.INSTANCE);
        listeners.add(PushDeviceManager.INSTANCE);
        listeners.add(PushSettings.INSTANCE);
        listeners.add(SdkConfigManager.INSTANCE);

        Object locationManager = PushUtils.getLocationManagerInstance(context);
        if (locationManager != null) {
            // Added only when a location manager instance was obtained. The cast requires that
            // instance to implement RequestParamsProvider.
            listeners.add((RequestParamsProvider) locationManager);
        }

        // add user context during start
        UserInfo manager = UserInfo.INSTANCE;
        manager.init(context);

        listeners.add(manager);

        // add notification handler
        NotificationHandler notifInstance = NotificationHandler.INSTANCE;
        notifInstance.init(context);

        listeners.add(notifInstance);
    }

    /**
     * Build request parameters for registration.
     */
    public void loadRegistrationData() {
        PushLogger.verbose("PIORegM pRD");

        // Cleared first so keys from an earlier build cannot survive into this payload.
        if (registrationData != null) {
            registrationData.clear();
        }

        PushLogger.verbose("PIORegM pRD dumping reg data..");

        for (RequestParamsProvider listener : listeners) {
            Map<String, String> params = listener.buildParams(EventType.REGISTER);
            // A null result means that listener has nothing to add.
            if (params != null) {
                PushUtils.logMap(params);

                registrationData.putAll(params);
            }
        }
    }

    /**
     * Build request parameters for unregistration
     */
    public void loadUnregistrationData() {
        PushLogger.verbose("PIORegM pUD");

        // Same merge rules as loadRegistrationData, using EventType.UNREGISTER.
        if (unregistrationData != null) {
            unregistrationData.clear();
        }

        PushLogger.verbose("PIORegM pUD dumping unreg data..");

        for (RequestParamsProvider listener : listeners) {
            Map<String, String> params = listener.buildParams(EventType.UNREGISTER);
            if (params != null) {
                PushUtils.logMap(params);

                unregistrationData.putAll(params);
            }
        }
    }

    /**
     * Registers the device when a device token is present and the payload changed
     * or the last registration is older than 12 hours.
     */
    public void register() {
        PushLogger.verbose("PIORegM rA");

        // Rebuilt on every call so the change check compares current values.
        loadRegistrationData();
        PushLogger.verbose("PIORegM rA data added");

        // hasDeviceToken short-circuits: without a token, shouldRegister never runs, and the skip
        // is reported as a success.
        if (hasDeviceToken() && shouldRegister()) {
            PushLogger.verbose("PIORegM rA ready for registration..");

            JSONObject jsonObject = new JSONObject(registrationData);
            PushLogger.verbose("PIORegM rA saving payload: " + jsonObject);

            // Saved before sending, so it becomes the baseline for the next change check. A failed
            // request removes it again. Only a successful response updates the registration time.
            saveRegistrationPayload(jsonObject.toString());

            HashMap<String, String> data = new HashMap<>();
            data.put("payload", PushUtils.mapToQueryString(registrationData, false));
            data.put("registration_type", "registration");
            // onSuccess and onFailure tell the two request kinds apart by matching "registration"
            // and "unregister" in the response.
            data.put("httpRequestExtraData", "registration");

            requester.sendRequest2(data);
        } else {
            PushLogger.verbose("PIORegM rA Skipping registration");

            notifyRegistrationResult(true, null);
        }
    }

    /**
     * Unregister the device from push managed service
     * @param switching pass <code>true</code> if <b>credentials were switched</b> else <code>false</code>
     * @param operationCallback the callback for unregistration result
     */
    public void unregister(boolean switching, ErrorCallback operationCallback) {
        // An offline failure goes straight to the given callback and is never stored as pending.
        boolean internetAvailable = PushUtils.isInternetConnected(context);
        if (!internetAvailable) {
            //if we can't even reach the internet, don't attempt unregistration
            PushLogger.verbose("PIORegM uA Network unavailable");

            if (operationCallback != null) {
                operationCallback.onError("Network Unavailable");
            }

            return;
        }

        loadUnregistrationData();

        if (switching) {
            //credentials were switched, indicate that in unregister payload
            unregistrationData.put(SdkConstants.reasonKey, SdkConstants.switchKey);
        }

        // A null callback keeps any earlier pending callback, which then receives this request's
        // result.
        if (operationCallback != null) {
            pendingCallback = operationCallback;
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("payload", PushUtils.mapToQueryString(unregistrationData, false));
        // Any value other than "registration" makes RegistrationRequester use the unregister URL.
        data.put("registration_type", "unregister");
        data.put("httpRequestExtraData", "unregister");

        requester.sendRequest2(data);
    }

    /**
     * Clears the last successful registration date
     */
    public void clearLastRegistrationTime() {
        // Zero makes isRegistrationExpired return true, so the next register call sends even an
        // unchanged payload, as long as a device token exists.
        prefs.putLong(
            "last_registration_time_in_millis",
            0L);
    }

    /**
     * Start the device registration process.
     * @param probablyRegisterAgain pass <code>true</code> if we should
     *                              delay the registration and <code>false</code> if we should register right away
     */
    public void startRegistration(boolean probablyRegisterAgain) {
        PushLogger.verbose("PIORegM sR isRegistrationDelayed: " + probablyRegisterAgain);
        if (probablyRegisterAgain) {
            PushLogger.verbose("PIORegM sR Initiating registration in 5 seconds");
            //register after 5 seconds
            scheduleRegistration();
        } else {
            PushLogger.verbose("PIORegM sR Initiating registration");

            //register immediately
            performRegistration();
        }
    }

    /**
     * Schedule registration to start 5 seconds from now
     */
    private void scheduleRegistration() {
        // Each call schedules its own run on a new thread. Two calls within 5 seconds lead to two
        // registration attempts.
        ScheduledExecutorService executor = Executors
            .newSingleThreadScheduledExecutor();

        executor.schedule(new Runnable() {
            @Override
            public void run() {
                PushLogger.verbose("PIORegM dR Starting registration");
                runScheduledRegistration(RegistrationManager.this);
            }
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * @param instance instance of this class
     */
    public static void runScheduledRegistration(RegistrationManager instance) {
        instance.performRegistration();
    }

    /**
     * Save registration request payload to preferences.
     * @param json payload as <code>json</code>
     * @return <code>true</code> on success else <code>false</code>.
     */
    private boolean saveRegistrationPayload(String json) {
        return prefs.putString(
            "registration_request_payload", json);
    }

    /**
     * Get the previously stored registration request payload.
     *
     * @return the previously stored payload or <code>null</code>.
     */
    private String getSavedPayload() {
        return prefs.getString("registration_request_payload");
    }

    /**
     * Checks if any <b>registration request payload</b> was saved.
     * @return <code>true</code> if a payload is save else <code>false</code>.
     */
    private boolean hasSavedPayload() {
        boolean contains = prefs
            .contains("registration_request_payload");
        return contains;
    }

    /**
     * Registration result hook; currently does nothing.
     * @param result event result
     * @param e error if any
     */
    private void notifyRegistrationResult(boolean result, String e) {
    }

    /**
     * A stored callback fires at most once and is cleared after use. A result that arrives with no
     * pending callback is dropped.
     */
    private void notifyPendingCallback(boolean success, String error) {
        if (pendingCallback != null) {
            if (success) {
                pendingCallback.onSuccess();
            } else {
                pendingCallback.onError(error);
            }

            pendingCallback = null;
        }
    }

    @Override
    public void onSuccess(HttpResponse response) {
        // The error-message field carries the request kind here, "registration" or "unregister".
        // Any other non-empty value does nothing.
        String key = response.getErrorMessage();
        if (!TextUtils.isEmpty(key)) {
            if (key.equalsIgnoreCase("registration")) {
                // Only a successful registration restarts the 12-hour window checked by
                // isRegistrationExpired.
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIORegM oS Registration Successful. Response: ")));
                //registration successful
                prefs.putLong(
                    "last_registration_time_in_millis",
                    System.currentTimeMillis()
                );

                notifyRegistrationResult(true, null);
            } else if (key.equalsIgnoreCase("unregister")) {
                // Clearing the time means the next register call sends regardless of payload.
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIORegM oS Unregistration Successful. Response: ")));
                //unregistration successful

                clearLastRegistrationTime();

                notifyPendingCallback(true, null);
            }
        } else {
            notifyRegistrationResult(true, null);
        }
    }

    @Override
    public void onFailure(HttpResponse response) {
        // Same request-kind switch as onSuccess. A failed registration removes the saved payload,
        // so the next register call sends again, and leaves the last success time unchanged.
        String errorMessage = response.getErrorMessage();
        if (!TextUtils.isEmpty(errorMessage)) {
            if (errorMessage.equalsIgnoreCase("registration")) {
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIORegM oF Registration failed. Response: ")));

                if (hasSavedPayload()) {
                    prefs.remove("registration_request_payload");
                }

                notifyRegistrationResult(false, response.getUrl());
            } else if (errorMessage.equalsIgnoreCase("unregister")) {
                PushLogger.verbose(UrlBuilder.appendUrl(response, new StringBuilder("PIORegM oF Unregistration failed. Response: ")));

                // The response URL is passed as the error text to the pending unregister callback.
                notifyPendingCallback(false, response.getUrl());
            }
        } else {
            notifyRegistrationResult(false, response.getUrl());
        }
    }

    @Override
    public void onEventTracked(PushEngagement event) {
        PushLogger.verbose("PIORegM oET " + event);

        boolean configured = SdkConfigManager.INSTANCE.isConfigured();
        if (!configured) {
            //the SDK has not been configured yet(provisioned)
            return;
        }

        if (event == null) {
            return;
        }

        String action = event.getAction();
        // A null action makes the String switch throw NullPointerException. Only the three
        // app-open actions re-run registration with the notification service.
        switch (action) {
        case "$PushAppOpen":
        case "$DeepLinkAppOpen":
        case "$ExplicitAppOpen":
            registerWithNotificationService();
            break;
        }
    }

    /**
     * Initialize registration manager with the given context
     * @param context the application context
     */
    public void init(Context context) {
        // Runs once. Later calls, even with a different context, are ignored.
        if (this.context == null) {
            this.context = context;
            prefs = new PreferenceStore(context);

            SdkConfigManager configManager = SdkConfigManager.INSTANCE;
            configManager.initialize(context);
            // notificationChecked is still false at this point, so detection always runs on the
            // first init.
            if (TextUtils.isEmpty(configManager.getNotificationService()) || !notificationChecked) {
                //try to detect fcm service
                detectNotificationService();
                notificationChecked = true;
            }

            // The requester is a shared singleton, and setting this as its callback replaces any
            // earlier one.
            requester = RegistrationRequester.getInstance();
            requester.init(this.context);
            requester.setCallback(this);

            // The guard keeps collectors from being added twice.
            if (listeners.isEmpty()) {
                registerCollectors();
            }

            // Added last, so events arrive only once the requester and collectors are set up.
            AppStateTracker.INSTANCE.addCallback(this);
        }
    }
}
