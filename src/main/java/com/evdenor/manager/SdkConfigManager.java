package com.evdenor.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import config.ConfigKeyUtils;
import analytics.core.DataCollector;
import core.PushEngagement;
import core.RequestParamsProvider;
import core.SdkError;
import core.ExceptionListener;
import core.HttpResponse;
import core.PushLogger;
import core.ErrorCallback;
import core.AppPermission;
import core.EventType;
import core.ServerRequestType;
import util.ExceptionUtils;
import util.StringUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that holds the SDK configuration.
 */
public enum SdkConfigManager implements RequestParamsProvider, RegistrationCallback, AppStateTracker.EventCallback {

    /**
     * Enum singleton with one instance per process. Its state lives in fields set by initialize
     * and in the preference store.
     */
    INSTANCE;

    private static final String SDK_ENABLED = "sdk_enabled";

    private String appName;

    private Context context;

    private PreferenceStore preferences;

    private List<AppPermission> permissions;

    private HashMap<String, ExceptionListener> configListeners;

    /**
     * This method is used to initialize the SDK Configuration.
     * @param context
     *            A context
     */
    public void initialize(Context context) {

        // Only the first call initializes; later calls are ignored, even with another context. The
        // context and preferences must be set before isConfigured and configureFromFile run below.
        // Otherwise isConfigured reports false and configureFromFile fails with CONTEXT_NULL.
        if (this.context == null){
            this.context = context;
            preferences = new PreferenceStore(context);

            configListeners = new HashMap<String, ExceptionListener>();

            permissions = new CopyOnWriteArrayList<AppPermission>();

            // The asset file is read only when API key, account token and project ID are not all
            // stored yet. This keeps a config saved earlier from being overwritten on every start.
            if (!isConfigured()) {
                configureFromFile(SdkConstants.configFileName,null);
            }

            // Get the application label
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            appName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();

            // Config fetch results and parameter requests come back through this enum's
            // RequestParamsProvider methods.
            ConfigRequester cfgRequester = ConfigRequester.getInstance();
            cfgRequester.init(context);
            cfgRequester.setCallback(this);

            // App-open events trigger the daily config check in onEventTracked.
            AppStateTracker.INSTANCE.addCallback(this);
        }
    }

    /**
     * This method is used to get the current version of the SDK
     *
     * @return the current version of the SDK
     */
    public static String getVersion() {

        return "7.0.0";
    }

    public boolean hasActiveConfig() {
        // This checks only that the key exists. The stored JSON may still fail to parse, in which
        // case getActiveConfig returns null.
        return preferences.contains("config_active");
    }

    /**
     * To setup the SDK Configuration through {@link PushConfig}
     * @param config
     *            Instance of {@link PushConfig}
     */
    public void configure(final PushConfig config, final ExceptionListener cfgResultListener) {
        final String accountToken = config.getAccountToken();
        final String apiKey = config.getApiKey();

        if(TextUtils.isEmpty(accountToken)){
            PushLogger.verbose("PIOConfM c Unable to configure the SDK, kindly provide the correct Account Token value.");
            notifyConfigError(SdkError.INVALID_ACCOUNT_TOKEN, cfgResultListener);
            return;
        }

        if(TextUtils.isEmpty(apiKey)){
            PushLogger.verbose("PIOConfM c Unable to configure the SDK, kindly provide the correct API Key value.");
            notifyConfigError(SdkError.INVALID_APIKEY, cfgResultListener);
            return;
        }

        // The listener key is the plain concatenation of token and API key, so token "T1" and key
        // "K1" give "T1K1". onSuccess stores the last-fetch timestamp under the same string.
        // notifyConfigResult removes this listener only when it is passed exactly this string. A
        // second configure call with the same pair replaces the earlier listener.
        String key = accountToken+apiKey;
        addConfigListener(key, cfgResultListener);

        // Set application in DataCollector
        DataCollector.setApplication(((Application)context.getApplicationContext()));

        if (hasActiveConfig()) {
            final PushConfig activeConfig = getActiveConfig();
            if (activeConfig != null) {
                final String activeApiKey = activeConfig.getApiKey();
                final String activeAccountToken = activeConfig.getAccountToken();
                // Credentials are compared ignoring case. A change of case alone keeps the stored
                // config and does not trigger an unregister.
                if (apiKey.equalsIgnoreCase(activeApiKey) &&
                        accountToken.equalsIgnoreCase(activeAccountToken)) {
                    // The listener hears the current state at once. A network fetch follows only
                    // when the last one is at least 24 hours old or missing, and its result
                    // arrives later in onSuccess.
                    notifyConfigResult(ConfigKeyUtils.buildKey(activeAccountToken, activeApiKey), isConfigured());
                    if (isConfigFetchDue(ConfigKeyUtils.buildKey(activeAccountToken, activeApiKey))) {
                        ConfigRequester.getInstance().sendRequest(activeAccountToken, activeApiKey);
                    }
                } else {
                    // For a different account or key, the old registration is dropped first. The
                    // new config is applied only after unregistering succeeds. On error nothing is
                    // stored, so the previous config stays active and the listener receives a
                    // failure.
                    RegistrationManager.INSTANCE.unregister(true, new ErrorCallback() {
                        @Override
                        public void onSuccess() {
                            PushLogger.verbose("PIOConfM c Unregistered " + activeApiKey + " successfully");
                            // The old account's engagement values are cleared before the new
                            // config is stored.
                            EngagementManager.getInstance(context).clearEngagementValues();
                            applyConfig(config);
                            notifyConfigResult(accountToken+apiKey, isConfigured());

                            if (isConfigFetchDue(accountToken+apiKey)) {
                                ConfigRequester.getInstance().sendRequest(accountToken, apiKey);
                            }
                        }

                        @Override
                        public void onError(String errMsg) {
                            PushLogger.verbose("PIOConfM c Unregister failed for " + activeApiKey + ": " + errMsg);
                            PushLogger.verbose("PIOConfM c Account switch aborted");
                            notifyConfigResult(accountToken+apiKey, false);
                        }
                    });
                }
            }
        } else {
            // On a first configuration the config is applied directly, with no unregister step.
            applyConfig(config);
            notifyConfigResult(accountToken+apiKey, isConfigured());
            if (isConfigFetchDue(ConfigKeyUtils.buildKey(accountToken, apiKey))) {
                ConfigRequester.getInstance().sendRequest(accountToken, apiKey);
            }
        }
    }

    /**
     * Configure the SDK from a JSON config file in the assets directory.
     *
     * @param configFileName the name of the file to parse
     */
    public void configureFromFile(String configFileName, final ExceptionListener cfgResultListener) {

        // configure below needs the context, so this fails early with CONTEXT_NULL.
        if (context == null) {
            PushLogger.verbose("PIOConfM c Context is null.. call init() first");
            notifyConfigError(SdkError.CONTEXT_NULL, cfgResultListener);
            return;
        }

        if (TextUtils.isEmpty(configFileName)) {
            PushLogger.verbose("PIOConfM c configuration failed... configFileName is required");
            notifyConfigError(SdkError.MISSING_CONFIG_FILENAME, cfgResultListener);
            return;
        }

        String cfgContents = readAssetFile(configFileName);

        // readAssetFile swallows read errors. It returns an empty string, or the lines read before
        // the failure, so empty content is the only sign of a missing file.
        if (!TextUtils.isEmpty(cfgContents)) {
            try {
                // An invalid JSON file makes PushConfig throw, and the failure is reported with
                // the exception's message.
                configure(new PushConfig(cfgContents),cfgResultListener);
            } catch (Exception e) {
                PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOConfM c ")));
                notifyFailure(e.getMessage(),cfgResultListener);
            }
        } else {
            PushLogger.verbose("PIOConfM c unable to read config file");
            notifyConfigError(SdkError.FILE_UNREADABLE, cfgResultListener);
        }
    }

    /**
     * Apply the configuration provided in the {@link PushConfig}
     * @param config
     */
    public void applyConfig(PushConfig config) {
        PushLogger.verbose("PIOConfM oC overwriting with " + config.getApiKey());
        String projectId = config.getProjectId();
        // A project ID is required. Without one the method returns before writing anything, so the
        // stored config and isConfigured stay as they were.
        if (TextUtils.isEmpty(projectId)) {
            PushLogger.verbose("Unable to configure the SDK, kindly provide the correct Sender Id / Google Project Number.");
            return;
        }

        // Optional fields are overwritten only when the new config has them, so an earlier value
        // survives a config that omits them.
        if(!TextUtils.isEmpty(config.getConversionUrl())) {
            setConversionUrl(app.api.Endpoints.localServer(config.getConversionUrl()));
        }

        if(!TextUtils.isEmpty(config.getRiAppId())){
            setRiAppId(config.getRiAppId());
        }

        if (!TextUtils.isEmpty(config.getAccount())) {
            setAccount(config.getAccount());
        }

        // API host and global routing URL are always written. A config without a host falls back
        // to the default host. The routing URL is replaced by whatever the config holds, and
        // buildRequestUrl picks the URL layout from it.
        setApiHost(TextUtils.isEmpty(config.getApiHost()) ? "api.service.example" : config.getApiHost());
        setGlobalRoutingUrl(app.api.Endpoints.localServer(config.getGlobalRoutingUrl()));

        setApiKey(config.getApiKey());
        setAccountToken(config.getAccountToken());
        setProjectId(config.getProjectId());

        // Persist the active config to shared-prefs
        saveActiveConfig(config);

        // This runs after the keys are stored because it reads getApiKey.
        initRsysSdk();
    }
    /**
     * Read the config / property file from the assets directory.
     *
     * @param filePath the relative url of the file
     * @return the configuration file, in JSON format
     */
    private String readAssetFile(String filePath) {
        StringBuilder sb = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader =
                    new BufferedReader(new InputStreamReader(context.getAssets().open(filePath), "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so every line, the last included, gets a
                // single "\n". Files with CRLF line endings come back with LF only.
                sb.append(line).append("\n");
            }
        } catch(Exception ex) {
            PushLogger.verbose("PIOConfM rCF " + ex.getMessage());
            if (ex instanceof FileNotFoundException) {
                PushLogger.verbose(String.format("Local %s not found. Ensure that you have downloaded the %s from Responsys -> Mobile App Console, and included it in the assets directory.", filePath, filePath));
                PushLogger.verbose("You can also use `EvdeNorManager.configure( )` to configure the SDK");
            }
        } finally {
            // Errors while closing are only logged; the content read so far is still returned.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch(IOException ex) {
                PushLogger.verbose("PIOConfM rCF " + ex.getMessage());
            }
        }

        return sb.toString();
    }

    /**
     * Retrieve the configured API Key
     *
     * @return the configured API Key
     */
    public String getApiKey() {

        return preferences.getString("apiKey");
    }

    /**
     * Store the configured API Key
     *
     * @param apikey
     *            the API Key to store
     */
    public void setApiKey(String apikey) {

        preferences.putString("apiKey", apikey);
    }

    /**
     *  Set account for the given app
     * @param account
     */
    public void setAccount(String account){
        preferences.putString("account",account);
    }

    /**
     *
     * @return Account for the current app
     */
    public String getAccount(){
        return preferences.getString("account");
    }

    /**
     * Store the API host
     *
     * @param apiHost
     */
    public void setApiHost(String apiHost) {

        preferences.putString("apiHost", apiHost);
    }

    /**
     * Retrieve the API host.
     *
     * @return the configured API host
     */
    public String getApiHost() {

        return preferences.getString("apiHost");
    }

    /**
     * Store the conversion URL
     *
     * @param conversionUrl the conversion URL
     */
    public void setConversionUrl(String conversionUrl) {

        preferences.putString("conversionUrl", conversionUrl);
    }

    /**
     * Retrieve the set conversion URL.
     *
     * @return the conversion URL
     */
    public String getConversionUrl() {

        return preferences.getString("conversionUrl");
    }

    /**
     * Store the configured account token
     *
     * @param accountToken
     *            the accountToken to store
     */
    public void setAccountToken(String accountToken) {

        preferences.putString("accountToken", accountToken);
    }

    /**
     * Retrieve the configured account token
     *
     * @return the configured account token
     */
    public String getAccountToken() {

        return preferences.getString("accountToken");
    }

    /**
     * Store the configured GlobalRoutingUrl
     *
     * @param grUrl
     *            the grUrl to store
     */
    public void setGlobalRoutingUrl(String grUrl) {

        preferences.putString("globalRoutingUrl", grUrl);
    }

    /**
     * Store the configured RiAppId
     *
     * @param riAppId
     */
    public void setRiAppId(String riAppId) {

        preferences.putString("riAppId", riAppId);
    }

    /**
     * Retrieve the configured RiAppId
     *
     * @return the configured riAppId
     */
    public String getRiAppId() {

        return preferences.getString("riAppId");
    }

    /**
     * Method to return Boolean value to indicate if the SDK Configuration is already set or not
     * @return
     *        returns Boolean value 'true' if the SDK Configuration is already set otherwise returns 'false'.
     */
    public boolean isConfigured() {
        // Before initialize runs there is no preference store, and this reports false instead of
        // failing. The other getters assume initialize has already run.
        if (preferences == null){
            return false;
        }

        return (!TextUtils.isEmpty(getApiKey()) &&
                !TextUtils.isEmpty(getAccountToken()) && !TextUtils.isEmpty(getProjectId()));
    }

    /**
     * Retrieve the configured GlobalRoutingUrl
     *
     * @return the configured grUrl
     */
    public String getGlobalRoutingUrl() {

        return preferences.getString("globalRoutingUrl");
    }

    /**
     * Retrieve the last fetched config date and time
     *
     * @param configKey last fetched date key
     * @return date and time
     */
    public Date getLastFetchDate(String configKey) {

        String lastFetchDateTimeStr = preferences.getString(configKey);
        PushLogger.verbose("PIOConfM gLFTS lastFetchTS: " + lastFetchDateTimeStr);
        // A missing or unparseable timestamp returns null, which isConfigFetchDue treats as due.
        if (TextUtils.isEmpty(lastFetchDateTimeStr)) {
            return null;
        }
        try {
            Date lastFetchDate = PushUtils.parseDate(lastFetchDateTimeStr, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            return lastFetchDate;
        } catch (ParseException e) {
            PushLogger.verbose("PIOConfM gLFTS " + e.getMessage());
        }
        return null;
    }

    /**
     * Retrieve the URL to make API calls to Responsys.
     *
     * @param requestType the type of request to make
     * @return the API URL
     */
    public String buildApiUrl(ServerRequestType requestType) {

        if (requestType == null){
            return null;
        }
        PushLogger.verbose("PIOConfM gUFRT requestType: "+requestType);

        StringBuilder url = new StringBuilder("https://");

        String apiHost = getApiHost();
        if (TextUtils.isEmpty(apiHost)) {
            PushLogger.verbose("PIOConfM gUFRT apiHost not set");
            return null;
        }
        url.append(apiHost).append("/");

        // Message center and batch requests need the account token. The other types still get a
        // URL without it.
        String accountToken = this.getAccountToken();
        if(!TextUtils.isEmpty(accountToken))
            url.append("v2/").append(accountToken).append("/");
        else if(requestType == ServerRequestType.TYPE_MESSAGE_CENTER || requestType == ServerRequestType.TYPE_BATCH){
            return null;
        }

        // Request types not listed here add no path segment, so the API key follows the token
        // directly.
        switch (requestType) {

            case TYPE_REGISTER:
                url.append("r/");
                break;
            case TYPE_DEVICE_TOKEN:
                url.append("devicetoken/");
                break;
            case TYPE_UNREGISTER:
                url.append("d/");
                break;
            case TYPE_ENGAGEMENT:
                url.append("e/");
                break;
            case TYPE_CONVERSION:
                url.append("e/");
                break;
            case TYPE_PUSH_CONVERSION:
                url.append("e/");
                break;
            case TYPE_EMAIL_CONVERSION:
                // A stored conversion URL is returned as it is, with no host, token or key added.
                String conversionUrl = getConversionUrl();
                PushLogger.verbose("PIOConfM gUFRT conversion url: " + conversionUrl);
                if (!TextUtils.isEmpty(conversionUrl)) {
                    return conversionUrl;
                }
                url.append("e/");
                break;
            case TYPE_MESSAGE_CENTER:
                url.append("i/");
                break;
            case TYPE_MSG_CENTER_BADGE:
                url.append("ub/");
                break;
            case TYPE_BATCH:
                url.append("events/");
                break;
            case TYPE_GEOFENCE_BEACON:
                url.append("events/");
                break;
            case TYPE_CRASH_REPORT:
                url.append("ce/");
                break;
            case TYPE_INAPP_MSG:
                url.append("iam/");
                break;
            case TYPE_CONFIG:
                url.append("fc/");
                break;
            case TYPE_MC_DISPLAY_EVENT:
                url.append("id/");
                break;
            case TYPE_MC_OPEN_EVENT:
                url.append("io/");
                break;
        }

        // The API key is the last path element and is required; without it no URL is returned.
        if (!TextUtils.isEmpty(getApiKey())) {
            url.append(getApiKey());
            PushLogger.verbose("PIOConfM gUFRT url: " + url.toString());
            return url.toString();
        } else {
            return null;
        }
    }

    /**
     * Retrieve the URL to make API calls to Responsys using global URL.
     *
     * @param requestType request type
     * @return the API URL
     */
    public String buildGlobalRoutingUrl(ServerRequestType requestType) {

        if (requestType == null){
            return null;
        }
        PushLogger.verbose("PIOConfM gGRUFRT requestType: "+requestType);

        StringBuilder url = new StringBuilder();

        String globalRoutingUrl = getGlobalRoutingUrl();
        if (TextUtils.isEmpty(globalRoutingUrl)) {
            PushLogger.verbose("PIOConfM gGRUFRT globalRoutingUrl not set");
            return null;
        }
        // Here the key comes before the type segment, the reverse of buildApiUrl. With routing URL
        // "g", token "T1", key "K1" and TYPE_REGISTER, the result is "g/T1/K1/reg". Only
        // TYPE_DEVICE_TOKEN and TYPE_CONFIG end with a slash.
        url.append(globalRoutingUrl).append("/").append(getAccountToken()).append("/").append(getApiKey()).append("/") ;

        switch (requestType) {

            case TYPE_REGISTER:
                url.append("reg");
                break;
            case TYPE_DEVICE_TOKEN:
                url.append("devicetoken/");
                break;
            case TYPE_UNREGISTER:
                url.append("del");
                break;
            case TYPE_ENGAGEMENT:
                url.append("open");
                break;
            case TYPE_CONVERSION:
            case TYPE_PUSH_CONVERSION:
                url.append("conv");
                break;
            case TYPE_EMAIL_CONVERSION:
                String conversionUrl = getConversionUrl();
                PushLogger.verbose("PIOConfM gUFRT conversion url: "+conversionUrl);
                if (!TextUtils.isEmpty(conversionUrl)) {
                    return conversionUrl;
                }
                url.append("conv");
                break;
            case TYPE_MESSAGE_CENTER:
                url.append("ibox");
                break;
            case TYPE_MSG_CENTER_BADGE:
                url.append("bcnt");
                break;
            case TYPE_BATCH:
                url.append("rei");
                break;
            case TYPE_GEOFENCE_BEACON:
                url.append("geo");
                break;
            case TYPE_CRASH_REPORT:
                url.append("clog");
                break;
            case TYPE_INAPP_MSG:
                url.append("inapp");
                break;
            case TYPE_CONFIG:
                url.append("fc/");
                break;
            case TYPE_MC_DISPLAY_EVENT:
                url.append("iboxdisplayed");
                break;
            case TYPE_MC_OPEN_EVENT:
                url.append("iboxopened");
                break;
            case TYPE_MC_RICH_CONTENT:
                url.append("rcont");
                break;
        }

        PushLogger.verbose("PIOConfM gGRUFRT url: " + url.toString());
        return url.toString();
    }

    /**
     * Build the request url, using the global routing url when one is set
     *
     * @param requestType  request type
     * @return request url
     */
    public String buildRequestUrl(ServerRequestType requestType) {

        String url = null;

        String globalRoutingUrl = getGlobalRoutingUrl();
        // Any non-empty routing URL takes precedence over the API host.
        if (!TextUtils.isEmpty(globalRoutingUrl)) {
            url = buildGlobalRoutingUrl(requestType);
        } else {
            url = buildApiUrl(requestType);
        }

        return url;
    }

    /**
     * Build the message delivery confirmation URL for given messageID
     *
     * @param messageID Responsys message id
     * @return message delivery confirmation url
     */
    public String buildConfirmDeliveryUrl(String messageID) {

        String requestUrl = getGlobalRoutingUrl();

        PushLogger.verbose("PIOConfM cCDU requestUrl: "+requestUrl);

        String baseUrl;

        try{
            URL url = new URL(requestUrl);
            baseUrl = url.getProtocol()+"://"+url.getHost();
            PushLogger.verbose("PIOConfM cCDU requestUrl: "+baseUrl);
        }catch (MalformedURLException e){
            PushLogger.verbose("PIOConfM cCDU " + e.getMessage());
            return null;
        }

        if (TextUtils.isEmpty(baseUrl)) {
            PushLogger.debug("[PIONotification] Unable to create URL for Confirm Delivery");
            return null;
        }

        StringBuilder url = new StringBuilder(baseUrl);
        url.append("/pushreceipt/api/").append(messageID).append("/confirmdelivery/") ;

        PushLogger.verbose("PIOConfM cIAMCU url: " + url.toString());
        return url.toString();
    }

    /**
     * Get the GCM Project Number
     * @return
     *          Google Project number-(Sender ID)
     */
    public String getProjectId() {

        return preferences.getString("project_id");
    }

    /**
     * Set the Google Project Number
     * @param projectId
     *          GCM Project Number
     */
    public void setProjectId(String projectId) {

        preferences.putString("project_id", projectId);
    }

    /**
     * Store the given PushConfig as the active config
     */
    public void saveActiveConfig(PushConfig config) {

        preferences.putString("config_active", config.toJson());
    }

    /**
     * Retrieve the active PushConfig, if one is stored.
     *
     * @return A {@link PushConfig} or null; never throws Exception
     */
    public PushConfig getActiveConfig() {

        // Returns null when nothing is stored or the JSON does not parse.
        String activeConfigJSON = preferences.getString("config_active");

        if (!TextUtils.isEmpty(activeConfigJSON)) {
            try {
                return new PushConfig(activeConfigJSON);
            } catch (Exception ex) {
                PushLogger.verbose(ExceptionUtils.format(ex, new StringBuilder("PIOConfM gSC ")));
            }
        }

        return null;
    }

    /**
     * Method to return Boolean value to indicate if the app can use location or not.
     * @return
     *        returns Boolean value 'true' if location use is enabled, otherwise 'false'.
     */
    public boolean isLocationEnabled(){
        // Location use stays off until it is enabled explicitly.
        return preferences.getBoolean("useLocation", false);
    }

    /**
     *
     * @param isEnabled
     */
    public void setUseLocation(boolean isEnabled) {

        preferences.putBoolean("useLocation", isEnabled);
    }

    /**
     * This method to get the status whether SDK is enabled or not
     * @return
     * 	        Boolean value indicating whether SDK is enabled or not
     */
    public boolean isSdkEnabled(){
        // The SDK counts as enabled until a value is stored.
        return preferences.getBoolean(SDK_ENABLED,true);
    }

    /**
     * Return name of the current app
     *
     * @return app name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Adds a listener to track the SDK Configuration operations.
     * @param configKey
     * @param listener
     *        Instance of {@link ExceptionListener} containing success and error methods to track the SDK Configuration operation.
     */
    public void addConfigListener(String configKey, ExceptionListener listener) {
        PushLogger.verbose("PIOConfM Adding config listener for "+configKey);
        // Null listeners and empty keys are ignored. Each key holds one listener, and a later one
        // replaces the earlier.
        if (configListeners != null && listener != null && !TextUtils.isEmpty(configKey)) {
            configListeners.put(configKey, listener);
        }
    }

    /**
     * This method is invoked to report a configuration error to the listener
     * @param error
     * @param configListener
     */
    private void notifyConfigError(SdkError error, ExceptionListener configListener){
        notifyFailure(error.getMessage(),configListener);
    }

    /**
     * This method is used to inform SDK Configuration Listeners of the configuration result
     */
    private synchronized void notifyConfigResult(String configKey, boolean success) {

        Exception exception = null;

        if (!success) {
            exception = new Exception("SDK configuration failed");
        }

        if (configListeners != null) {
            ExceptionListener listener;
            // Two listeners can fire. The one stored under the device ID is notified but kept, so
            // it hears every result. The one stored under configKey is then removed, so it fires
            // at most once. Success is reported as onException(null) and failure as a non-null
            // exception.
            String key = PushDeviceManager.INSTANCE.getDeviceId();
            if (configListeners.containsKey(key)) {
                listener = configListeners.get(key);
                if (listener != null) {
                    listener.onException(exception);
                }
            }

            listener = configListeners.remove(configKey);
            if (listener != null) {
                listener.onException(exception);
            }
        }
    }

    /**
     * This method is used to inform SDK Configuration Listener in case of Failure
     * @param message
     * 		Error message
     */
    private void notifyFailure(String message, ExceptionListener configListener) {
        // Errors reported here go straight to the given listener and leave the map untouched.
        // configure's validation errors return before its listener is stored.
        if(configListener!=null){
            configListener.onException(new Exception(message));
        }
    }

    /**
     * Store a string setting
     * @param key key of type String
     * @param value value of type String
     */
    public void saveSetting(String key, String value){
        preferences.putString(key, value);
    }

    public void setIntSetting(String key, int value){
        preferences.putInt(key, value);
    }

    public String getNotificationService() {
        return preferences.getString("notification_service");
    }

    public void setNotificationService(String notificationService) {
        preferences.putString("notification_service", notificationService);
    }

    /**
     * Adds a AppPermission if it is not already added
     * @param permission
     */
    public void addPermission(AppPermission permission){
        PushLogger.verbose("PIOConfM rP Need " + permission);
        if(permission==null){
            PushLogger.verbose("PIOConfM rP AppPermission is null");
            return;
        }
        // The list is also created lazily here, so permissions can be added before initialize.
        if(permissions == null){
            permissions = new CopyOnWriteArrayList<AppPermission>();
        }
        // Duplicates are detected by AppPermission equality. The copy-on-write list lets it be
        // iterated while another thread adds to it.
        if(!permissions.contains(permission)){
            PushLogger.verbose("PIOConfM rP Adding permission: "+permission);
            permissions.add(permission);
        } else {
            PushLogger.verbose("PIOConfM rP " + permission + " already added");
        }
    }

    /**
     * Removes all added permissions
     */
    public void clearPermissions() {
        List<AppPermission> permissionList = permissions;
        if (permissionList != null) {
            permissionList.clear();
        }
    }

    /**
     * Starts the permissions activity for all added permissions
     */
    public void requestPermissions() {
        Intent intent = new Intent(context, PIOPermissionsActivity.class);
        // This flag is required to start an activity from a context that is not an Activity, such
        // as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permission", getPermissionsArray());
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOConfM rP Permissions Activity not found:  ")));
        }
    }

    /**
     * @return String array for all the permissions for the session
     */
    public String[] getPermissionsArray(){
        return getPermissionList().toArray(new String[0]);
    }

    /**
     *
     * @return List of the added permissions
     */
    public List<String> getPermissionList(){
        List<String>pendingPermissionList = new ArrayList<String>();
        if(permissions != null && !permissions.isEmpty()){
            for(AppPermission permission : permissions){
                pendingPermissionList.add(permission.getPermission());
            }
        }
        return pendingPermissionList;
    }

    /**
     * Listens only for app open events:
     * 1. Deep link app open
     * 2. Explicit app open
     * 3. Push app open
     * @param appEvent
     */
    @Override
    public void onEventTracked(PushEngagement appEvent) {
        PushLogger.verbose("PIOConfM oET " + appEvent);
        if (appEvent != null) {
            // Only the three app-open actions trigger a config check; other events are ignored.
            switch (appEvent.getAction()) {
                case "$DeepLinkAppOpen":
                case "$ExplicitAppOpen":
                case "$PushAppOpen":
                    fetchConfigIfStale();
                    break;
            }
        }
    }

    @Override
    public void onSuccess(HttpResponse response) {
        PushLogger.verbose("PIOConfM oS response: " + response);
        // The SDK's requests carry the body in the response's url field (BaseRequestManager).
        String payload = response.getUrl();
        if (!TextUtils.isEmpty(payload)) {
            try {
                final PushConfig config = new PushConfig(payload);
                // This skips re-applying an unchanged config, which would rewrite preferences and
                // re-run initRsysSdk. A missing or unreadable active config never equals the
                // payload, so in that case the payload is applied.
                if (!config.equals(getActiveConfig())) {
                    applyConfig(config);
                }

                // The timestamp is stored for every valid payload, whether or not the config
                // changed. This restarts the 24-hour window that isConfigFetchDue measures for
                // this token and key pair.
                saveSetting(config.getAccountToken()+config.getApiKey(), PushUtils.getCurrentIsoDate());
            } catch (Exception ex) {
                PushLogger.verbose(ExceptionUtils.format(ex, new StringBuilder("PIOConfM oS ")));
            }
        } else {
            PushLogger.verbose("PIOConfM oS Empty config-json received");
        }
    }

    @Override
    public void onFailure(HttpResponse response) {

        PushLogger.verbose("PIOConfM oF response: "+response);

        // The error message is used as a preference key and its value is set to null. When it
        // names a last-fetch key, the next isConfigFetchDue check for that pair returns true.
        String failureKey = response.getErrorMessage();
        if (!TextUtils.isEmpty(failureKey)) {
            saveSetting(failureKey, null);
        }
    }

    @Override
    public Map<String, String> buildParams(EventType type) {

        // Only register and conversion requests get extra parameters; other types get null.
        switch (type) {
            case REGISTER:
                return buildRegisterParams();
            case CONVERSION:
                return buildConversionParams();
        }

        return null;
    }

    private Map<String, String> buildRegisterParams() {

        HashMap<String,String> map = new HashMap<String, String>();
        map.put("libv", SdkConfigManager.getVersion());
        return map;
    }

    private Map<String, String> buildConversionParams(){

        HashMap<String,String> map = new HashMap<String, String>();
        map.put("app_name",getAppName());
        map.put("evdenor_api_key",getApiKey());
        map.put("ri_app_id",getRiAppId());

        return map;
    }

    public int getRetryCount() {

        return 2;
    }

    public int getBatchLimit() {

        return 10;
    }

    public boolean isPushPermissionGranted() {

        // AppPermission counts as granted until a value is stored.
        return preferences.getBoolean("push_notification_permission", true);
    }

    public void setPushPermissionGranted(boolean granted) {

        preferences.putBoolean("push_notification_permission", granted);
    }

    /*
    Fetch Rsys config daily check
     */
    private void fetchConfigIfStale() {

        PushConfig config = getActiveConfig();
        PushLogger.verbose("PIOConfM fC " + config);
        if (config != null) {
            String apiKey = config.getApiKey();
            String accountToken = config.getAccountToken();
            String lastConfigKey = ConfigKeyUtils.buildKey(accountToken, apiKey);
            if (isConfigFetchDue(lastConfigKey)) {
                ConfigRequester.getInstance().sendRequest(accountToken, apiKey);
            }
        }
    }

    /**
     * Check if config fetch is due
     * @return true if config fetch is due else false
     */
    private boolean isConfigFetchDue(String lastFetchKey) {


        Date lastConfigFetchDate = getLastFetchDate(lastFetchKey);
        Date currentDateTime = new Date();

        PushLogger.verbose("PIOConfM iTFF lastFetchDT: " + lastConfigFetchDate + " | currentDT: " + currentDateTime);
        // A fetch is due when no date is stored, when the stored date does not parse, or when 24
        // or more hours have passed. A last fetch 20 hours ago returns false; one 30 hours ago
        // returns true.
        long duration = 24;
        if (lastConfigFetchDate != null && PushUtils.elapsedTime(lastConfigFetchDate, currentDateTime, TimeUnit.HOURS) < duration) {
            PushLogger.verbose("PIOConfM iTFF Skipping config fetch");
            return false;
        }

        return true;
    }

    /**
     * Initiate RSys sdk core
     */
    private void initRsysSdk() {

        // The device manager is initialized before its device ID is read for the payload.
        DataCollector.setApplication(((Application)context.getApplicationContext()));
        PushDeviceManager deviceManager = PushDeviceManager.INSTANCE;
        deviceManager.init(context.getApplicationContext());
        Map<String, String> payload = new HashMap<String, String>();
        payload.put("rsys.apiKey", getApiKey());
        payload.put("rsys.deviceId", deviceManager.getDeviceId());
        DataCollector.getInstance().trackElement("rsys", payload);
    }

    /**
     * Build InApp Messages Url using provided {@link ServerRequestType} data
     *
     * @param context    Application Context
     * @param requestType Message Center request type
     * @return InApp Messages Url
     */
    public String buildInAppUrl(Context context,ServerRequestType requestType) {

        String requestUrl = buildRequestUrl(requestType);
        String baseUrl=requestUrl;
        //validation for null
        if (TextUtils.isEmpty(baseUrl)) {
            PushLogger.debug("[PIOInApp] Unable to create URL for InApp message");
            return null;
        }

        StringBuilder url = new StringBuilder();
        url.append(baseUrl);
        if (requestType.equals(ServerRequestType.TYPE_INAPP_MSG)) {
            final PushDeviceManager deviceManager = PushDeviceManager.INSTANCE;
            deviceManager.init(context);
            // The query starts with "?", so the base URL must not carry a query of its own.
            url.append("?");
            url.append("deviceId=" + deviceManager.getDeviceId());

            BirthdatesAdapter manager = BirthdatesAdapter.getInstance(context);
            Date modifiedSince = manager.getModifiedSince();
            if (modifiedSince != null) {
                String requestTS = PushUtils.formatDateUtc(modifiedSince, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                try {
                    // The timestamp is encoded so that characters such as ':' and '+' survive as
                    // query values; otherwise '+' would read as a space.
                    String encodedDate = URLEncoder.encode(requestTS, "UTF-8");
                    url.append("&modifiedSince=").append(encodedDate);
                } catch (UnsupportedEncodingException ex) {
                    PushLogger.debug("PIOConfM cIAMCU " + ex.getMessage());
                }
            }
        }

        PushLogger.verbose("PIOConfM cIAMCU url: " + url.toString());
        return url.toString();
    }

    /**
     * Build Message Center Url using provided {@link ServerRequestType} data
     *
     * @param context    Application Context
     * @param requestType Message Center request type
     * @return Message Center Url
     */
    public String buildMessageCenterUrl(Context context,ServerRequestType requestType) {
        String requestUrl = buildRequestUrl(requestType);
        String baseUrl=requestUrl;
        //validation for null
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        StringBuilder url = new StringBuilder();

        url.append(baseUrl);
        if (requestType.equals(ServerRequestType.TYPE_MESSAGE_CENTER)) {
            UserInfo userContext = UserInfo.INSTANCE;
            userContext.init(context);
            final PushDeviceManager deviceManager = PushDeviceManager.INSTANCE;
            deviceManager.init(context);
            // ver=2 leads the query. userID is always present and left empty when no user is set.
            // verifiedUserId is added only when one exists.
            url.append("?ver=2&");
            url.append("deviceId=" + deviceManager.getDeviceId());
            String userID = userContext.getUserId();
            if (TextUtils.isEmpty(userID)) {
                userID = "";
            } else {
                try {
                    // If encoding fails, the raw ID is kept.
                    userID = URLEncoder.encode(userID, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    PushLogger.debug(StringUtils.concat("PIOConfM cMCU encoding error for ", userID));
                    PushLogger.debug("PIOConfM cMCU error:  " + ex.getMessage());
                }
            }

            url.append("&userID=" + userID);

            String vUserId = UserInfo.INSTANCE.getVerifiedUserId();
            if (!TextUtils.isEmpty(vUserId)){
                String encodedVUserId = vUserId;
                try {
                    encodedVUserId = URLEncoder.encode(encodedVUserId, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                url.append("&verifiedUserId=" + encodedVUserId);
            }

            // Append last modified date
            MessageCenterManager manager = MessageCenterManager.getInstance(context);
            Date modifiedSince = manager.getModifiedSince();
            if (modifiedSince != null) {
                String requestTS = PushUtils.formatDateUtc(modifiedSince, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                try {
                    String encodedDate = URLEncoder.encode(requestTS, "UTF-8");
                    url.append("&modifiedSince=").append(encodedDate);
                } catch (UnsupportedEncodingException ex) {
                    PushLogger.debug("PIOConfM cMCU " + ex.getMessage());
                }
            }

            //for mailbox type
            url.append("&inbox=");
        }

        PushLogger.verbose("PIOConfM cMCU url: " + url.toString());
        return url.toString();
    }

    /**
     * Build Message Center Badge Url using provided {@link ServerRequestType} data
     *
     * @param context    Application Context
     * @param requestType Message Center request type
     * @return Message Center Badge Url
     */
    public String buildMessageCenterBadgeUrl(Context context,ServerRequestType requestType) {

        // The request type is checked first, so no other type gets a badge URL built.
        if (!requestType.equals(ServerRequestType.TYPE_MSG_CENTER_BADGE)) {
            PushLogger.verbose("PIOConfM cMCBU Invalid requestType: " + requestType);
            return null;
        }

        String requestUrl = buildRequestUrl(requestType);
        String baseUrl=requestUrl;
        //validation for null
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        final PushDeviceManager deviceManager = PushDeviceManager.INSTANCE;
        deviceManager.init(context);
        StringBuilder url = new StringBuilder();
        url.append(baseUrl);
        url.append("?");
        url.append("di=" + deviceManager.getDeviceId());

        PushLogger.verbose("PIOConfM cIAMCU url: " + url.toString());
        return url.toString();
    }
}
