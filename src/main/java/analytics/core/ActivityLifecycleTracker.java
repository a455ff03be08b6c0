/*
 * Turns activity lifecycle callbacks into analytics events through the DataCollector singleton,
 * and works out when the whole app moves between foreground and background. One shared instance
 * keeps two flags from one callback to the next. configurationChanged suppresses tracking while an
 * activity is being recreated for a configuration change, so a rotation is not counted as leaving
 * and coming back. inBackground makes the background and foreground handling run once per
 * transition, however many activities stop or resume. The first onActivityStarted installs the
 * crash reporter and runs SDK startup.
 */
package analytics.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import logging.Logger2;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
    /**
     * Created lazily by getInstance. Because that method is synchronized, concurrent first callers
     * all receive the same object.
     */
    private static ActivityLifecycleTracker instance;
    /**
     * Set from isChangingConfigurations in onActivityPaused and onActivitySaveInstanceState,
     * restored from the saved bundle in onActivityCreated, and cleared on create and destroy.
     * While it is true, the started, resumed, paused and stopped callbacks skip tracking.
     */
    private boolean configurationChanged;
    /**
     * Stays true until the first onActivityStarted of this instance, which clears it before
     * calling initSdk so startup runs once.
     */
    private volatile boolean firstStart;

    {
        firstStart = true;
    }

    /**
     * Set by onActivityStopped when the app is found to be in the background, and cleared by the
     * next onActivityResumed that is not part of a configuration change.
     */
    private boolean inBackground;

    private ActivityLifecycleTracker()
    {
    }

    public static synchronized ActivityLifecycleTracker getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityLifecycleTracker();
        }
        return instance;
    }

    /**
     * Starts the referrer fetch, then tracks an app-start event only when the config value parses
     * as true. Boolean.parseBoolean gives false for null and for any text other than "true" in any
     * case.
     */
    private void initSdk(Context base)
    {
        DataCollector.getInstance().fetchReferrerAsync(base);
        String appName = DeviceInfo.getAppName(base);
        DataCollector dc = DataCollector.getInstance();

        boolean appStartAuto = Boolean.parseBoolean(dc.getConfigValue("ora_dc_app_start_auto_enabled"));

        if(appStartAuto)
        {
            dc.trackStartup(appName, null);
        }
    }

    /**
     * Matches when any package name listed for the process equals this app's package name.
     */
    private boolean isOwnProcess(Context context, ActivityManager.RunningAppProcessInfo p)
    {
        for (String pkg : p.pkgList)
        {
            if (pkg.equals(context.getPackageName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The HTTP manager is stopped only when background HTTP tasks are disabled. The sender is
     * paused only if it is still running, and cachedFlag records that the pause came from here.
     */
    private void pauseBackgroundWork()
    {
        if (!ConfigSetting.HTTP_BACKGROUND_TASK_ENABLED.isActive())
        {
            HttpManager.getInstance().stop();
        }
        EventSender2 sender = DataCollector.getInstance().getSender();
        if (!sender.isPaused())
        {
            // Remember that the sender was paused here, so only this pause is undone on return
            sender.cachedFlag = Boolean.TRUE;
            sender.pause();
        }
    }

    /**
     * Mirrors pauseBackgroundWork. The sender is resumed only when it is paused and cachedFlag
     * shows this class paused it, so a pause made elsewhere stays in place.
     */
    private void resumeBackgroundWork()
    {
        if (!ConfigSetting.HTTP_BACKGROUND_TASK_ENABLED.isActive())
        {
            HttpManager.getInstance().start();
        }
        EventSender2 sender = DataCollector.getInstance().getSender();
        if (sender.isPaused() && sender.cachedFlag)
        {
            sender.cachedFlag = Boolean.FALSE;
            sender.resume();
        }
    }

    /**
     * The background event is tracked only when FOREGROUND_AUTO_ENABLED is active; the log line is
     * written either way.
     */
    private void onAppEnterBackground(String name)
    {

        if (ConfigSetting.FOREGROUND_AUTO_ENABLED.isActive())
        {
            DataCollector.getInstance().trackBackground(name, null);
        }
        Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .AppEnterBackground(", name, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged)));
    }

    /**
     * The foreground event is tracked only when FOREGROUND_AUTO_ENABLED is active; the log line is
     * written either way.
     */
    private void onAppEnterForeground(String name)
    {
        DataCollector dc = DataCollector.getInstance();

        if(ConfigSetting.FOREGROUND_AUTO_ENABLED.isActive())
        {
           dc.trackForeground(name, null);
        }

        Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .AppEnterForeground(", name, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged)));
    }

    /**
     * Returns false only when a running process with foreground importance lists this app's
     * package. A missing ActivityManager, a null process list or an exception all count as
     * background, so any failure to check leads to the background handling.
     */
    public boolean isAppInBackground(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        if (manager != null)
        {
            List<ActivityManager.RunningAppProcessInfo> list = null;
            try
            {
                list = manager.getRunningAppProcesses();
                if (list == null)
                {
                    Logger2.info("ORAActivityLifecycle", "getRunningAppProcesses() returning null");
                    return true;
                }
            }
            catch (Exception ex)
            {
                Logger2.error("ORAActivityLifecycle", "Exception in getting running processes", ex);
                return true;
            }
            // 100 is IMPORTANCE_FOREGROUND
            for (ActivityManager.RunningAppProcessInfo t : list)
            {
                if (t.importance == 100 && isOwnProcess(context, t))
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // Reset first, so an activity created without saved state never inherits the flag left by
        // an earlier activity.
        this.configurationChanged = false;
        String name = activity.getClass().getSimpleName();
        if (savedInstanceState != null)
        {
            // Restores the value written by onActivitySaveInstanceState. An activity rebuilt after
            // a configuration change therefore keeps skipping its start and resume tracking.
            this.configurationChanged = savedInstanceState.getBoolean("isConfigurationChanged");
            Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityCreated retrieved isConfigurationChanged: ", String.valueOf(this.configurationChanged)));
        }
        Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityCreated(", name, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged)));
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        this.configurationChanged = false;
        Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityDestroyed(", activity.getClass().getSimpleName(), "), isConfigurationChanged: false"));
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        String name = activity.getClass().getSimpleName();
        // Read here, before stop, so that the following onActivityStopped and the recreated
        // activity's callbacks see the configuration change.
        this.configurationChanged = activity.isChangingConfigurations();
        DataCollector dc = DataCollector.getInstance();
        // Reads the raw config string, whereas onActivityResumed and onActivityStopped check
        // ConfigSetting.ACTIVITY_AUTO_ENABLED.
        boolean activityAuto = Boolean.parseBoolean(dc.getConfigValue("ora_dc_activity_auto_enabled"));
        if (this.configurationChanged)
        {
            Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityPaused(", name, ") automatic DC skipped due to a configuration change event."));
        }
        else if (activityAuto)
        {
            dc.trackPause(name, null);
        }
        Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityPaused(", name, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged)));
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        String name = activity.getClass().getSimpleName();
        if (this.configurationChanged)
        {
            Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityResumed(", name, ") automatic DC skipped due to the configuration change event."));
        }
        else
        {
            if (ConfigSetting.ACTIVITY_AUTO_ENABLED.isActive())
            {
                DataCollector.getInstance().trackResume(name, null);
            }
            // Only the first real resume after a background transition gets here. Background work
            // is resumed before the foreground event is tracked, and then the flag is cleared.
            if (this.inBackground)
            {
                resumeBackgroundWork();
                onAppEnterForeground(name);
                this.inBackground = false;
            }
        }
        Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityResumed(", name, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged)));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        String name = activity.getClass().getSimpleName();
        // The assignment updates the field and stores the same value in the bundle under the key
        // that onActivityCreated reads back.
        outState.putBoolean("isConfigurationChanged", this.configurationChanged = activity.isChangingConfigurations());
        Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivitySaveInstanceState(", name, ", outState) retrieved isConfigurationChanged: ", String.valueOf(this.configurationChanged)));
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        DataCollector dc = DataCollector.getInstance();
        String name = activity.getClass().getSimpleName();
        // A push-open is tracked when the launching intent carries this extra and push auto
        // tracking is enabled.
        String notificationMessage = activity.getIntent().getStringExtra("ora_notification");
        boolean pushOpenAuto = Boolean.parseBoolean(dc.getConfigValue("ora_dc_push_auto_enabled"));
        boolean activityAuto = Boolean.parseBoolean(dc.getConfigValue("ora_dc_activity_auto_enabled"));

        if (notificationMessage != null && pushOpenAuto)
        {
            dc.trackPushOpen(notificationMessage, name, null);
            Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .triggerNotificationEvent(", name, ") ", "notification message:", notificationMessage));
        }

        Uri link = activity.getIntent().getData();
        // Only intent data whose string form starts with "ora" is passed to the deep link handler.
        if (link != null && link.toString().startsWith("ora"))
        {
            dc.handleDeepLink(activity);
        }

        if (this.firstStart)
        {
            // Installs the CrashReporter as the default uncaught exception handler for all
            // threads, replacing whatever default handler was set before.
            Thread.UncaughtExceptionHandler crashHandler = new CrashReporter(activity.getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            this.firstStart = false;
            initSdk(activity.getBaseContext());
        }
        if (this.configurationChanged)
        {
            Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityStarted(", name, ") ", "automatic DC skipped due to the configuration change event."));
        }
        else if (activityAuto)
        {
            dc.trackStart(name, null);
        }
        Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityStarted(", name, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged)));
    }


    @Override
    public void onActivityStopped(Activity activity)
    {
        String name = activity.getClass().getSimpleName();
        if (this.configurationChanged)
        {
            Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityStopped(", name, ") automatic DC skipped due to a configuration change event."));
        }
        else
        {
            if (ConfigSetting.ACTIVITY_AUTO_ENABLED.isActive())
            {
                DataCollector.getInstance().trackEnd(name, null);
            }
            // The background check runs only when no transition has been handled yet. For example,
            // when the user presses home, the last stopped activity finds no foreground process
            // and the transition is handled once; a later stop sees inBackground already true and
            // does nothing more.
            if (!this.inBackground && isAppInBackground(activity.getApplicationContext()))
            {
                // When flushing in the background is enabled, pending events are dispatched and
                // background work is left running. Otherwise HTTP work and the sender are paused.
                if (ConfigSetting.FLUSH_EVENTS_IN_APP_BACKGROUND.isActive())
                {
                    DataCollector.getInstance().startDispatch();
                }
                else
                {
                    pauseBackgroundWork();
                }
                onAppEnterBackground(name);
                this.inBackground = true;
            }
        }
        Logger2.info("ORAActivityLifecycle", ConfigUtils.concat(" .onActivityStopped(", name, "), isConfigurationChanged: ", String.valueOf(this.configurationChanged)));
    }

}
