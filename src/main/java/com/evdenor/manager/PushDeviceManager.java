/*
 * Keeps this device's identity and push token and sends token updates to the server. It also
 * builds the request parameter maps for each EventType. init must run first, because it creates
 * the preference store, API client and main-thread handler that the other methods use.
 * setRegistrationKey sends a new token through sendDeviceToken, which posts it only if it differs
 * from the stored one. The API client reports results back through onSuccess, onFailure and
 * onException. A 429 reply schedules delayed resends on the main thread, while a server error sets
 * a stored flag that the next app-open event clears before resending the token.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import core.PushEngagement;
import core.RequestParamsProvider;
import core.ExceptionListener;
import core.HttpResponse;
import core.UrlBuilder;
import core.PushLogger;
import core.EventType;
import util.ExceptionUtils;
import util.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * Manager responsible for sending device registration messages.
 *
 */
enum PushDeviceManager
    implements RequestParamsProvider, ExceptionListener, RegistrationCallback, AppStateTracker.EventCallback {
    INSTANCE;

    /**
     * Non-null only after init. Each build method checks it and returns null if init has not run.
     */
    private Context context;
    /**
     * Persists uuid, installed_at, registration_key, flagDTRetry, retry_backoff_time and
     * last_version.
     */
    private PreferenceStore preferences;
    private ApiClient apiClient;

    /**
     * Counts scheduled 429 retries since the last successful response.
     */
    private AtomicInteger retryCounter;
    private Handler mainHandler;

    /**
     * Records the install time in seconds on first use and creates the uuid if it is missing. If
     * getDeviceId created the uuid earlier, installed_at was already written there and is returned
     * as stored.
     */
    public long getInstalledAt() {
        long installAt = preferences.getLong("installed_at");

        if (installAt == 0) {
            String uuid = preferences.getString("uuid");
            if (TextUtils.isEmpty(uuid)) {
                uuid = generateUuid();
                preferences.putString("uuid", uuid);
            }
            installAt = getCurrentTimeSeconds();
            preferences.putLong("installed_at", installAt);
        }

        return installAt;
    }

    private long getCurrentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only the first call has effect, and later contexts are ignored. The store must exist before
     * addConfigListener, because getDeviceId reads it to key the listener.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            apiClient = ApiClient.getInstance(this.context);
            apiClient.addListener(this);
            retryCounter = new AtomicInteger();
            retryCounter.set(0);
            // Bound to the main looper, so the delayed resends in scheduleRetry run on the main
            // thread.
            mainHandler = new Handler(Looper.getMainLooper());
            preferences = new PreferenceStore(this.context);
            SdkConfigManager.INSTANCE.addConfigListener(getDeviceId(), this);
        }
    }

    /**
     * Stored in preferences, so a pending resend survives a process restart until an app-open
     * event clears it.
     */
    public void setDtRetryFlag(boolean pending) {
        preferences.putBoolean("flagDTRetry", pending);
    }

    public boolean isDtRetryPending() {
        return preferences.getBoolean("flagDTRetry", false);
    }

    public void sendDeviceToken(String deviceToken) {
        if (!SdkConfigManager.INSTANCE.isConfigured()) {
            PushLogger.error("PIODP sDT SDK not configured");
            return;
        }

        if (TextUtils.isEmpty(deviceToken)) {
            PushLogger.error("PIODP sDT Device token is null");
            return;
        }

        // The comparison ignores case. With no stored token, any non-empty token differs from the
        // empty string and is sent.
        String savedToken = getDeviceToken();
        if (savedToken == null) { savedToken = ""; }
        if (!savedToken.equalsIgnoreCase(deviceToken)) {
            PushLogger.error("PIODP sDT Device token changed, sending updated token");
            resendDeviceToken(deviceToken);
        } else {
            PushLogger.error("PIODP sDT Device token unchanged");
        }
    }

    public void setRetryBackoffTime(long retryBackoffTime) {
        preferences.putLong("retry_backoff_time", retryBackoffTime);
    }

    public void setRegistrationKey(String senderId) {
        if (!TextUtils.isEmpty(senderId)) {
            // Sending happens before the new key is stored, so the comparison is made against the
            // previous key; storing first would make every token look unchanged. The key is stored
            // even when sendDeviceToken returns early because the SDK is not configured.
            sendDeviceToken(senderId);
            preferences.putString("registration_key", senderId);
        }
    }

    public void setLastVersion(int version) {
        preferences.putInt("last_version", version);
    }

    @Override
    public void onSuccess(HttpResponse response) {
        retryCounter.set(0);
        PushLogger.error(UrlBuilder.appendUrl(response, new StringBuilder("PIODP oS response: ")));
    }

    // Sends the given token without comparing it to the stored one.
    private void resendDeviceToken(String deviceToken) {
        // The device id and token are packed into one query-string payload that the API client
        // receives as request params.
        Map<String, String> property = new HashMap<>();
        property.put("di", getDeviceId());
        property.put("dt", deviceToken);

        Map<String, String> params = new HashMap<>();
        params.put("payload",
                PushUtils.mapToQueryString(property, false));

        apiClient.fillRequestParams(params);
    }

    // Retries sending the device token with a backoff delay, at most a few times
    private void scheduleRetry() {
        // Counter values 0 through 5 pass, and each run increments before computing its delay.
        // With sequential failures that allows six retries, with attempt numbers 1 to 6, until
        // onSuccess resets the counter.
        if (retryCounter.get() <= 5) {
            Runnable runnable = () -> {
                long backoffTimeInMillis = PushUtils.computeBackoffDelay(retryCounter.incrementAndGet());
                PushLogger.error("PIODP rF waiting " + backoffTimeInMillis + "...");
                // The worker thread only computes the delay and posts the resend. The resend reads
                // the token stored when it finally runs.
                mainHandler.postDelayed(() -> resendDeviceToken(getDeviceToken()), backoffTimeInMillis);
            };
            new Thread(runnable).start();
        }
    }

    @Override
    public void onFailure(HttpResponse response) {
        if (response == null) {
            PushLogger.error("PIODP oF response is null");
        } else {
            PushLogger.error(UrlBuilder.appendUrl(response, new StringBuilder("PIODP oF response: ")));

            int statusCode = response.getStatusCode();

            if (statusCode == 429) {
                scheduleRetry();
            } else if (PushUtils.isServerErrorCode(statusCode)) {
                setDtRetryFlag(true);
            }
        }
    }

    @Override
    public void onException(Exception requestException) {
        // Passes the stored token, so the comparison in sendDeviceToken finds it unchanged and
        // sends nothing; an empty stored token stops at the empty check.
        sendDeviceToken(getDeviceToken());
    }


    /**
     * Synchronized so that two first calls on different threads do not each create and store a
     * different uuid. A new uuid also overwrites installed_at with the current time.
     */
    public synchronized String getDeviceId() {
        String pushDeviceId = preferences.getString("uuid");
        if (TextUtils.isEmpty(pushDeviceId)) {
            pushDeviceId = generateUuid();
            long ts = getCurrentTimeSeconds();
            preferences.putString("uuid", pushDeviceId);
            preferences.putLong("installed_at", ts);
        }

        PushLogger.error(StringUtils.concat("PIODP gU Device Id: ", pushDeviceId));
        return pushDeviceId;
    }

    public String getDeviceToken() {
        String deviceToken = preferences.getString("registration_key");
        PushLogger.error(StringUtils.concat("PIODP gDT Device token: ", deviceToken));
        return deviceToken;
    }

    /**
     * Equals 1024 × 1024, so the disk results are whole megabytes rounded down; 1,600,000 bytes
     * gives 1.
     */
    private final int bytesPerMegabyte = 1048576;
    public long getFreeDiskSpaceMb(Context context) {
        File dir = context.getFilesDir();
        StatFs sf = new StatFs(dir.getAbsolutePath());
        return sf.getAvailableBytes() / bytesPerMegabyte;
    }

    public long getTotalDiskSpaceMb(Context context) {
        File dir = context.getFilesDir();
        StatFs sf = new StatFs(dir.getAbsolutePath());
        return sf.getTotalBytes() / bytesPerMegabyte;
    }

    /**
     * True when the process starts and exits with status 0. Its output is not read.
     */
    private boolean canExecute(String command) {
        boolean executedSuccessfully;
        try {
            Process process = Runtime.getRuntime().exec(command);
            // waitFor blocks until the command exits. Any exception, such as the command not
            // existing, counts as false.
            executedSuccessfully = process.waitFor() == 0;
        } catch (Exception e) {
            executedSuccessfully = false;
        }

        return executedSuccessfully;
    }

    /**
     * Returns true at the first match: build tags containing test-keys, an existing Superuser.apk,
     * or any of three which su commands exiting with 0. The command checks start processes and
     * block, so they run only when the two cheaper checks fail.
     */
    private boolean isRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            PushLogger.error(ExceptionUtils.format(e, new StringBuilder("PIODP iR ")));
        }

        return canExecute("/system/xbin/which su")
            || canExecute("/system/bin/which su")
            || canExecute("which su");
    }

    private Map<String, String> buildUnregisterParams() {
        if (context == null) {
            PushLogger.error("PIODP gUC Context missing.. call init");
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("dt",
                getDeviceToken());
        params.put("di",
                PushDeviceManager.INSTANCE.getDeviceId());

        return params;
    }

    /**
     * Install time comes from getInstalledAt, which may create it. appv is left out if the package
     * lookup fails. w and h are pixel sizes and d is display density.
     */
    private Map<String, String> buildRegisterParams() {
        TimeZone tz;
        PackageInfo pInfo;
        TelephonyManager tManager;

        if (context == null) {
            PushLogger.error("PIODP gRC Context missing.. call init");
            return null;
        }

        tz = TimeZone.getDefault();

        Map<String, String> params = new HashMap<>();
        params.put("dt", getDeviceToken());
        params.put("di", getDeviceId());
        params.put("ins", "" + getInstalledAt());

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("appv", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        params.put("cr", tManager.getNetworkOperator());
        params.put("l", Locale.getDefault().toString());
        params.put("mf", Build.MANUFACTURER);
        params.put("mod", Build.MODEL);
        params.put("osv", String.valueOf(Build.VERSION.SDK_INT));
        params.put("w", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
        params.put("h", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
        params.put("d", String.valueOf(context.getResources().getDisplayMetrics().density));

        if (tz != null) {
            params.put("tz", tz.getID());
            // Offset at the current instant, in seconds; a zone three hours ahead of UTC gives
            // 10800, and daylight saving changes it.
            params.put("utc", String.valueOf(tz.getOffset(new Date().getTime()) / 1000));
        }

        return params;
    }

    private Map<String, String> buildPushConversionParams() {
        if (context == null) {
            PushLogger.error("PIODP gPCC Context missing.. call init");
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("di",
                PushDeviceManager.INSTANCE.getDeviceId());

        return params;
    }

    private Map<String, String> buildConversionParams() {
        if (context == null) {
            PushLogger.error("PIODP gEC Context missing.. call init");
            return null;
        }

        Map<String, String> params = new HashMap<>();
        // The same device id is sent under both device_id and di.
        params.put("device_id",
                PushDeviceManager.INSTANCE.getDeviceId());
        params.put("di",
                PushDeviceManager.INSTANCE.getDeviceId());

        return params;
    }

    private Map<String, String> buildEngagementParams() {
        if (context == null) {
            PushLogger.error("PIODP gEC Context missing.. call init");
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("di",
                PushDeviceManager.INSTANCE.getDeviceId());

        return params;
    }

    private Map<String, String> buildCrashReportParams() {
        PackageInfo pInfo;

        if (context == null) {
            PushLogger.error("PIODP gCRC Context missing.. call init");
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("deviceId", getDeviceId());
        params.put("osVer", String.valueOf(Build.VERSION.SDK_INT));
        // isRooted may run up to three blocking processes, so building these params can be slow.
        params.put("jailbroken-rooted", Boolean.toString(isRooted()));
        params.put("model", Build.MODEL);
        // freeDiskSpace carries available megabytes and availableDiskSpace carries total
        // megabytes.
        params.put("freeDiskSpace", String.valueOf(getFreeDiskSpaceMb(context)));
        params.put("availableDiskSpace", String.valueOf(getTotalDiskSpaceMb(context)));

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("appVer", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return params;
    }

    @Override
    public Map<String, String> buildParams(EventType paramType) {
        // Any type not listed here falls through to null.
        switch (paramType) {
            case REGISTER:
                return buildRegisterParams();
            case UNREGISTER:
                return buildUnregisterParams();
            case ENGAGEMENT:
                return buildEngagementParams();
            case CONVERSION:
                return buildConversionParams();
            case CRASH_REPORT:
                return buildCrashReportParams();
            case PUSH_CONVERSION:
                return buildPushConversionParams();
        }
        return null;
    }

    @Override
    public void onEventTracked(PushEngagement event) {
        PushLogger.error("PIODP oET " + event);

        SdkConfigManager config = SdkConfigManager.INSTANCE;
        // The event is logged before this check. Nothing happens when the SDK is unconfigured or
        // the event is null.
        if (!config.isConfigured() || event == null) { return; }

        String action = event.getAction();
        switch (action) {
            case "$ExplicitAppOpen":
            case "$DeepLinkAppOpen":
            case "$PushAppOpen":
                // The flag is cleared before resending, so a single app-open event triggers at
                // most one resend.
                if (isDtRetryPending()) {
                    setDtRetryFlag(false);
                    resendDeviceToken(getDeviceToken());
                }
                break;
        }
    }

}
