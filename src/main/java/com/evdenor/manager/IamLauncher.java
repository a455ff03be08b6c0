/*
 * Shows an in-app message in a container that fits its type. handleMessageAction checks
 * ActivityLifecycleTracker. If the app is CLOSED, it brings the app forward with its launch intent
 * and starts a CloseWaitTask, which waits until the app reports OPEN, pauses three seconds and
 * cancels itself so that onCancelled calls launchContainer. Otherwise launchContainer runs at
 * once. Interstitial, fullscreen and alert messages open EvdeNorMessageViewActivity with the
 * action as an extra, and banner messages are shown as a MessageBannerFragment on the resumed
 * activity, whose dismissal makes BirthdatesAdapter call onLayoutChanged.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evdenor.manager.iam.ui.MessageBannerFragment;
import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;

import core.PushLogger;
import inapp.MessageAction;

/**
 * IamLauncher
 * <p/>
 * Responsible for starting an appropriate container for the In-App Message received
 */
class IamLauncher implements MessageBannerFragment.DismissListener
{
    /**
     * Used to start activities and to look up the app's launch intent.
     */
    private Context context;
    
    /**
     * Waits for the app to come to foreground before launching the message container
     */
    public class CloseWaitTask extends AsyncTask<Void, Void, Void>
    {
        private MessageAction message;
        
        public CloseWaitTask(MessageAction message)
        {
            this.message = message;
        }
        
        @Override
        public Void doInBackground(Void... params)
        {
            // Re-reads the app state on each pass until the task is cancelled. The 3000 ms wait
            // starts only once the state is OPEN.
            while (!isCancelled()) {
                ActivityLifecycleTracker activityLifecycleTracker = ActivityLifecycleTracker.INSTANCE;
                ActivityLifecycleTracker.AppState appStatus = activityLifecycleTracker.getAppState();
                
                if (appStatus.equals(ActivityLifecycleTracker.AppState.OPEN)) {
                    try {
                        synchronized (this) {
                            wait(3000L);
                        }
                    }
                    catch (InterruptedException e) {
                    }
                    // cancel(true) ends the loop and makes AsyncTask call onCancelled instead of
                    // onPostExecute, so onCancelled is where the container is started.
                    cancel(true);
                }
            }
            
            return null;
        }
        
        @Override
        public void onPostExecute(Void result)
        {
        }
        
        /**
         * Runs on the main thread after doInBackground returns following the cancel, so the
         * container is launched from the UI thread.
         */
        @Override
        public void onCancelled()
        {
            PushLogger.verbose("PIOActDT launching IAM container...");
            startContainer(IamLauncher.this, message);
        }
    }
    
    private void launchContainer(MessageAction action)
    {
        PushLogger.verbose("PIOCP launching IAM container...");
        
        switch (action.getType()) {
            case INTERSTITIAL:
            case FULLSCREEN:
            case ALERT: {
                Intent intent = new Intent(context, EvdeNorMessageViewActivity.class);
                // NEW_TASK allows the activity to start from a non-Activity context. CLEAR_TOP
                // closes any activities above an existing instance of the message activity in its
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("action", action);
                
                try {
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    PushLogger.verbose(e.getMessage());
                }
                
                break;
            }
            case BANNER_HEADER:
            case BANNER_FOOTER: {
                showBannerFragment(action);
                break;
            }
            // Any other type is ignored and nothing is shown.
            default:
                break;
        }
    }
    
    /**
     * The fragment is built before the foreground check and is dropped if there is no resumed
     * FragmentActivity.
     */
    private void showBannerFragment(MessageAction action)
    {
        Bundle args = new Bundle();
        args.putParcelable("messageAction", action);
        MessageBannerFragment fragment = new MessageBannerFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme);
        fragment.setArguments(args);
        fragment.setDismissListener(this);
        ActivityLifecycleTracker activityLifecycleTracker = ActivityLifecycleTracker.INSTANCE;
        Activity resumedActivity = activityLifecycleTracker.getResumedActivity();
        
        if (resumedActivity == null) {
            //Unknown State
            PushLogger.verbose("PIOCP sBV No foreground Activity found");
            return;
        }
        
        if (resumedActivity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity)resumedActivity).getSupportFragmentManager();
            // Appending the type gives header and footer banners distinct fragment tags.
            String tag = "PIOMessageBannerFragment" + action.getType();
            fragment.show(fm, tag);
        }
        else {
            PushLogger.verbose("PIOCP sBV Activity " + resumedActivity.getClass().getSimpleName()
                    + " must extend from androidx.fragment.app.FragmentActivity to show banner-type In-App message");
            PushLogger.verbose("PIOCP sBV Unable to display Banner In-App message");
        }
    }
    
    @Override
    public void onDismissed(String messageId)
    {
        BirthdatesAdapter inAppManager = BirthdatesAdapter.getInstance(context);
        inAppManager.onLayoutChanged();
    }
    
    public void handleMessageAction(MessageAction message)
    {
        ActivityLifecycleTracker activityLifecycleTracker = ActivityLifecycleTracker.INSTANCE;
        ActivityLifecycleTracker.AppState appStatus = activityLifecycleTracker.getAppState();
        PushLogger.verbose("PIOCP sMV App AppStatus: " + appStatus);
        
        // If the package has no launch intent, nothing is shown and no wait task is started.
        if (appStatus.equals(ActivityLifecycleTracker.AppState.CLOSED)) {
            //Bring the app to foreground
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            
            if (i != null) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(i);
                
                //Wait for app to come to foreground
                CloseWaitTask closeWaitTask = new CloseWaitTask(message);
                closeWaitTask.execute();
            }
        }
        else {
            launchContainer(message);
        }
    }
    
    /**
     * Used by CloseWaitTask.onCancelled to reach launchContainer on the given launcher.
     */
    public static void startContainer(IamLauncher launcher, MessageAction action)
    {
        launcher.launchContainer(action);
    }
    
    public IamLauncher(Context context)
    {
        PushLogger.verbose("PIOCP init");
        this.context = context;
    }
}
