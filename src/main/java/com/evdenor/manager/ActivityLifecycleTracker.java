/*
 * Tracks the lifecycle state of each Activity instance in a concurrent map and uses it to report
 * whether the app is in the foreground. Nothing is tracked until register hooks the singleton into
 * the Application's lifecycle callbacks. Each callback except save-instance-state stores the
 * latest state for the activity, and onActivityDestroyed removes it. EvdeNorActivityLauncher and
 * PIOPermissionsActivity are left out of the map. getAppState and getResumedActivity read the map.
 * Each resume also classifies the activity's launch intent and tracks one app-open event through
 * EvdeNorManager.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import core.PushLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import util.StringUtils;

/**
 * A single-element enum, so the JVM creates INSTANCE once, on first access, and the constructor
 * runs only then.
 */
public enum ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    INSTANCE;

    /**
     * Keyed by the Activity object itself, so two instances of one class get separate entries.
     * Each value is the last callback seen for that instance.
     */
    private ConcurrentHashMap<Activity, ActivityState> activityStates;
    /**
     * Matched with List.contains against activity.getClass(), so only these exact classes are
     * skipped. A subclass of either one is still tracked.
     */
    private List<Class> excludedActivities;
    private boolean registered;

    public enum ActivityState {
        CREATED, STARTED, RESUMED, STOPPED, PAUSED
    }
    public enum AppState {
        OPEN, CLOSED
    }

    ActivityLifecycleTracker() {
        PushLogger.verbose("PIOALM init ");

        if (activityStates == null) {
            activityStates = new ConcurrentHashMap<>();
        }

        registered = false;
        excludedActivities = new ArrayList<>();
        excludedActivities.add(EvdeNorActivityLauncher.class);
        excludedActivities.add(PIOPermissionsActivity.class);
    }

    /**
     * Synchronizing on the flag means registering twice, even from two threads, adds the callbacks
     * only once. Activities created before this call never get a CREATED entry. Their later
     * callbacks insert them with whatever state comes next.
     */
    public synchronized void register(final Application application) {
        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        PushLogger.verbose("PIOALM oAC " + activity.getComponentName());

        if (excludedActivities != null && excludedActivities.contains(activity.getClass())) {
            PushLogger.verbose("PIOALM oAC Not counting PIO Activity "
                                    + activity.getComponentName());
            return;
        }

        activityStates.put(activity, ActivityState.CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        PushLogger.verbose("PIOALM oAStr " + activity.getComponentName());

        if (excludedActivities != null && excludedActivities.contains(activity.getClass())) {
            PushLogger.verbose("PIOALM oAStr Not counting PIO Activity "
                                    + activity.getComponentName());
            return;
        }

        activityStates.put(activity, ActivityState.STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        PushLogger.verbose("PIOALM oAR " + activity.getComponentName());

        if (excludedActivities != null && excludedActivities.contains(activity.getClass())) {
            PushLogger.verbose("PIOALM oAR Not counting PIO Activity "
                                    + activity.getComponentName());
            return;
        }

        activityStates.put(activity, ActivityState.RESUMED);

        // Runs after the state is stored, and on every resume, not only the first. An activity
        // that comes back from the background still holds the same launch intent, so it tracks
        // another app-open event.
        processLaunchIntent(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PushLogger.verbose("PIOALM oAP " + activity.getComponentName());

        if (excludedActivities != null && excludedActivities.contains(activity.getClass())) {
            PushLogger.verbose("PIOALM oAP Not counting PIO Activity "
                                    + activity.getComponentName());
            return;
        }

        activityStates.put(activity, ActivityState.PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        PushLogger.verbose("PIOALM oAStp " + activity.getComponentName());

        if (excludedActivities != null && excludedActivities.contains(activity.getClass())) {
            PushLogger.verbose("PIOALM oAStp Not counting PIO Activity "
                                    + activity.getComponentName());
            return;
        }

        activityStates.put(activity, ActivityState.STOPPED);
    }


    /**
     * Saving instance state leaves the tracked state unchanged.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        PushLogger.verbose("PIOALM oASIS " + activity.getComponentName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        PushLogger.verbose("PIOALM oAD " + activity.getComponentName());

        if (excludedActivities != null && excludedActivities.contains(activity.getClass())) {
            PushLogger.verbose("PIOALM oAD Not counting PIO Activity "
                                    + activity.getComponentName());
            return;
        }

        // Removing the entry, rather than marking it, keeps destroyed Activity objects out of the
        // map.
        activityStates.remove(activity);
    }

    /**
     * PAUSED and STOPPED do not count as open. An app whose only activity is paused reports
     * CLOSED, and so does an empty map. With one activity PAUSED and another STARTED, the result
     * is OPEN.
     */
    public AppState getAppState() {
        if (activityStates == null) {
            return AppState.CLOSED;
        }

        // If any of activities are RESUMED/CREATED/STARTED
        // Set the App state as OPEN
        return (activityStates.containsValue(ActivityState.CREATED)
                || activityStates.containsValue(ActivityState.STARTED)
                || activityStates.containsValue(ActivityState.RESUMED)) ?
                AppState.OPEN : AppState.CLOSED;
    }

    /**
     * The scan does not stop at the first match. If two activities are RESUMED, it returns the
     * last one in the map's iteration order, which ConcurrentHashMap does not tie to resume order.
     * Returns null when no activity is resumed.
     */
    public Activity getResumedActivity() {
        Activity resumedActivity = null;

        for (Map.Entry<Activity, ActivityState> entry: activityStates.entrySet()) {
            if (entry.getValue() == ActivityState.RESUMED) {
                resumedActivity = entry.getKey();
            }
        }
        PushLogger.verbose("PIOALM gFA " + resumedActivity);
        return resumedActivity;
    }

    /**
     * Decides which app-open event, if any, a resumed activity's launch intent represents. It
     * reads the intent's action and categories first, then the evdeNorLaunchSource extra.
     */
    private void processLaunchIntent(Activity resumedActivity) {
        PushLogger.verbose("PIOALM cIAMD activity: " + resumedActivity.getComponentName());

        Intent intent = resumedActivity.getIntent();

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();

        PushLogger.verbose(StringUtils.concat("PIOALM cIAMD action: ", action));

        // The check passes for ACTION_VIEW in any letter case, for any action containing
        // .NOTIFICATIONPRESSED, and for ACTION_MAIN that carries CATEGORY_LAUNCHER. An ACTION_MAIN
        // intent with no categories returns here with no event.
        if (TextUtils.isEmpty(action) || (
                !action.equalsIgnoreCase(Intent.ACTION_VIEW)
                        && !action.contains(".NOTIFICATIONPRESSED")
                        && (!action.equalsIgnoreCase(Intent.ACTION_MAIN)
                        || categories == null || categories.isEmpty()
                        || !categories.contains(Intent.CATEGORY_LAUNCHER)))) {
            // Neither a launcher start, a notification press nor a view intent
            return;
        }
        // If the click was from a PushNotification OR a user clicked on a deep link
        // from a third-party website/app
        Bundle extras = intent.getExtras();
        // A missing extras bundle, a missing key or an empty source all fall through to the
        // explicit app-open event at the end.
        if (extras != null) {
            PushLogger.verbose("PIOALM cIAMD extras not null");
            if (extras.containsKey("evdeNorLaunchSource")) {
                String source = extras.getString("evdeNorLaunchSource");

                PushLogger.verbose(StringUtils.concat("PIOALM cIAMD source: ", source));

                // A non-empty source other than pushNotification or deeplink returns without
                // tracking any event.
                if (!TextUtils.isEmpty(source)) {
                    PushLogger.verbose("PIOALM cIAMD source: " + source + ", const: pushNotification");
                    if (source.equals("pushNotification")) {
                        // The three action names tracked in this method are the same ones
                        // NotificationHandler.onEventTracked matches to resend queued
                        // confirmations.
                        EvdeNorManager.getLegacyInstance(resumedActivity.getApplicationContext())
                                .trackEvent("$PushAppOpen");

                    } else if (source.equals("deeplink")) {
                        EvdeNorManager.getLegacyInstance(resumedActivity.getApplicationContext())
                                .trackEvent("$DeepLinkAppOpen");
                    }
                    return;
                }
            }
        }
        // If the source is not specified
        // Default to explicit App open
        EvdeNorManager.getLegacyInstance(resumedActivity.getApplicationContext())
                .trackEvent("$ExplicitAppOpen");
    }
}
