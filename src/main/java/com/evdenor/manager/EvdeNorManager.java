/*
 * Gives the app one shared entry point to the push SDK. The constructor passes the application
 * context to a fixed series of singleton managers and registers a connectivity receiver. Most
 * public methods then hand their work to one of those singletons. Exceptions from that work go to
 * reportException, so callers do not see them; the exception is ManagerException, which the
 * preference-setting calls rethrow. Both factory methods return the first instance ever built, so
 * the setup sequence runs once per process.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import callback.EngagementCallback;
import core.PushEngagement;
import core.ExceptionListener;
import core.PushLogger;
import exception.InvalidContextException;
import errors.ManagerException;
import model.PreferenceItem;
import util.ExceptionUtils;

import java.util.Map;

public class EvdeNorManager {

    /**
     * Shared by both factory methods; once it is set, every later call returns it whatever context
     * is passed.
     */
    private static EvdeNorManager instance;

    /**
     * Null is checked before the cached instance, so a null context throws even after an instance
     * exists. A non-null context on later calls is ignored.
     */
    public static synchronized EvdeNorManager getInstance(Context context) throws InvalidContextException {
        if (context == null) {
            throw new InvalidContextException("Invalid Context");
        }

        if (instance == null) {
            instance = new EvdeNorManager(context);
        }

        return instance;
    }

    /**
     * Unlike getInstance this accepts null. A null context builds an instance whose constructor
     * returns early, leaving context and registry null, and that instance is cached for all later
     * calls.
     */
    @Deprecated
    public static synchronized EvdeNorManager getLegacyInstance(Context context) {
        if (instance == null) {
            instance = new EvdeNorManager(context);
        }

        return instance;
    }
    public static String getSdkVersion() { return SdkConfigManager.getVersion(); }

    /**
     * Assigned only if every setup step before it succeeds.
     */
    private MessageCenterManager registry;
    /**
     * Holds the application context, not the one passed in. It stays null when the constructor got
     * null or failed before the assignment, and reportException then logs locally instead of using
     * CrashReporter.
     */
    private Context context;

    private EvdeNorManager(Context context) {
        PushLogger.info("Push IO Manager - " + getSdkVersion());

        if (context == null) {
            PushLogger.error("PIOM Null Context received");
            return;
        }

        // Any exception in the setup sequence is caught and only logged, so the instance is still
        // cached, possibly half initialised.
        try {
            Application application;
            Context appContext = context.getApplicationContext();
            // An Activity supplies its Application directly. Any other context has its application
            // context cast to Application, and a ClassCastException from that cast is caught
            // below.
            if (context instanceof Activity) {
                application = ((Activity) context).getApplication();
            } else {
                application = (Application) appContext;
            }

            if (application != null) {
                ActivityLifecycleTracker.INSTANCE.register(application);
            }

            // The permission name is derived from the package, e.g.
            // "com.example.app.permission.EVDENOR_MESSAGE". A missing permission only logs
            // warnings; setup continues.
            String puslishIoPermission = appContext.getPackageName() + ".permission.EVDENOR_MESSAGE";
            boolean permissionGranted = PushUtils.isPermissionGranted(appContext, puslishIoPermission);
            if (!permissionGranted) {
                PushLogger.warn("PIOM EVDENOR_MESSAGE permission was not found.");
                PushLogger.warn("PIOM This permission is required to handle push notifications.");
            }

            // Context is stored before the init calls, so if one of them throws, reportException
            // can still reach CrashReporter later.
            this.context = appContext;
            EvdeNorPreferenceManager.INSTANCE.init(this.context);
            RegistrationManager.INSTANCE.init(this.context);
            SdkConfigManager.INSTANCE.initialize(this.context);
            CategoryProvider.INSTANCE.init(this.context);
            UserInfo.INSTANCE.init(this.context);
            PushDeviceManager.INSTANCE.init(this.context);
            AppStateTracker.INSTANCE.init(this.context);
            PushSettings.INSTANCE.init(this.context);
            NotificationHandler.INSTANCE.init(this.context);
            registry = MessageCenterManager.getInstance(this.context);
            BirthdatesAdapter.getInstance(this.context);
            OcxEventSender.INSTANCE.init(application);
            AppInfo2.getInstance(this.context);

            // Registered on the application context, so the receiver is not tied to any Activity's
            // lifetime.
            this.context.registerReceiver(new ConnectivityReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        } catch (Exception e) {
            PushLogger.error(ExceptionUtils.format(e, new StringBuilder("PIOM Unable to instantiate Responsys SDK: ")));
        }
    }

    /**
     * Null input is only logged. Without a context the exception is logged and printed. Otherwise
     * CrashReporter records it with the current thread, falling back to logging when getInstance
     * returns null. Any Throwable raised while reporting is swallowed, so reporting cannot throw
     * back to the public method that called it.
     */
    private void reportException(Exception e) {
        if (e == null) {
            PushLogger.debug("PIOM rE Nothing to report");
        } else if (context == null) {
            PushLogger.debug(ExceptionUtils.format(e, new StringBuilder("PIOM rE Exception: ")));
            e.printStackTrace();
        } else {
            try {
                CrashReporter reporter = CrashReporter.getInstance(context);
                if (reporter != null) {
                    reporter.recordException(e, Thread.currentThread());
                } else {
                    PushLogger.debug("PIOM rE Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                PushLogger.debug("PIOM rE " + t.getMessage());
                t.printStackTrace();
            }
        }
    }

    public void registerCallback(String configPath, ExceptionListener callback) {
        try {
            SdkConfigManager.INSTANCE.configureFromFile(configPath, callback);
        } catch (Exception e) {
            reportException(e);
        }
    }

    public void setCustomProperty(String key, String value,
                                  PreferenceItem.PropertyType valueType)
            throws ManagerException {
        try {
            EvdeNorPreferenceManager.INSTANCE.declarePreference(key, value, valueType);
        } catch (Exception e) {
            // ManagerException goes back to the caller, while other exceptions are reported and
            // swallowed. The precise rethrow compiles because the method declares
            // ManagerException.
            if (e instanceof ManagerException) {
                throw e;
            } else {
                reportException(e);
            }
        }
    }

    public String getUserId() {
        try {
            // Returns the configuration's API key, or null after reporting an exception.
            return SdkConfigManager.INSTANCE.getApiKey();
        } catch (Exception e) {
            reportException(e);
            return null;
        }
    }

    public void processPush(RemoteMessage message) {
        try {
            NotificationHandler.INSTANCE.handleRemoteMessage(message);
        } catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * False both when the message is not recognised and when the check throws.
     */
    public boolean isResponsysPush(RemoteMessage message) {
        boolean isResponsysPush = false;
        try {
            isResponsysPush = NotificationHandler.INSTANCE.isOracleMessage(message);
        } catch (Exception e) {
            reportException(e);
        }
        return isResponsysPush;
    }

    public void setLimit(int limit) {
        try {
            PushSettings.INSTANCE.setSmallIconRes(limit);
        } catch (Exception e) {
            reportException(e);
        }
    }

    public void setCount(int count) {
        try {
            PushSettings.INSTANCE.setSmallIconColor(count);
        } catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * The value is persisted first, and registration is started with true only if persisting
     * succeeded. Exceptions are not caught here but in setUserAttribute.
     */
    private boolean setAttribute(String key, Object value)
            throws ManagerException {
        boolean success = EvdeNorPreferenceManager.INSTANCE.persistValue(key, value);

        if (success) {
            RegistrationManager.INSTANCE.startRegistration(true);
        }

        return success;
    }

    public void trackEvent(String action) {
        try {
            // Passing null params means the event gets no label.
            trackEventWithParams(action, null);
        } catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * The event takes the tracker's next event id, the action, the current session id as data, and
     * a timestamp with milliseconds and zone offset as value. Params, when present, become a
     * query-string label before the event is handed to AppStateTracker.
     */
    public void trackEventWithParams(String action, Map<String, Object> params) {
        try {
            PushEngagement event = new PushEngagement();
            event.setEngagementId(AppStateTracker.INSTANCE.nextEventId());
            event.setAction(action);
            event.setData(SessionProvider.INSTANCE.getId());
            event.setValue(
                    PushUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
            if (params != null) {
                event.setLabel(
                        PushUtils.mapToQueryString(params, false));
            }

            AppStateTracker.INSTANCE.trackEvent(event);
        } catch (Exception e) {
            reportException(e);
        }
    }

    public void requestMessages(int numberOfMessages, String type, EngagementCallback listener) {
        try {
            // Uses the stored application context, which is null if the constructor returned
            // early.
            EngagementManager.getInstance(context).
                    trackEngagement(numberOfMessages, type, null, null, listener);
        } catch (Exception e) {
            reportException(e);
        }
    }

    public void setUserId(String userId) {
        try {
            UserInfo.INSTANCE.setUserId(userId);
            // Changing the user id therefore also starts a registration with false.
            clearRetryFlag();
        } catch (Exception e) {
            reportException(e);
        }
    }

    public void updateDeviceToken(String senderId) {
        // Null or empty ids are ignored. A non-empty one goes to PushDeviceManager, which sends it
        // if it differs from the stored key and then stores it.
        if (!TextUtils.isEmpty(senderId)) {
            PushDeviceManager.INSTANCE.setRegistrationKey(senderId);
        }
    }

    public void clearRetryFlag() {
        try {
            RegistrationManager.INSTANCE.startRegistration(false);
        } catch (Exception e) {
            reportException(e);
        }
    }


    public void setTrackingFlags(boolean fUsePush, boolean fUseLocation) {
        try {
            SdkConfigManager config = SdkConfigManager.INSTANCE;
            // Both flags are stored before registration starts, so the registration sees the new
            // values.
            config.setPushPermissionGranted(fUsePush);
            config.setUseLocation(fUseLocation);

            RegistrationManager.INSTANCE.startRegistration(false);
        } catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * True only when persisting succeeded; false when it failed or when a non-Manager exception
     * was reported.
     */
    public boolean setUserAttribute(String key, String value)
        throws ManagerException {
        try {
            return setAttribute(key, value);
        } catch (Exception e) {
            if (e instanceof ManagerException) {
                throw e;
            } else {
                reportException(e);
            }
        }

        return false;
    }

    public static String eventKey = "ei";
    public static String pushStatusKey = "push_status";

    public static int STATE_ONE = 1;
    public static int STATE_TWO = 2;
    public static int STATE_THREE = 3;

}
