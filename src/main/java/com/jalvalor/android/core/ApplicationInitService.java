/*
 * Runs one-time startup loading of profile data and the session manager, triggered either directly
 * from an activity or as queued background work; a shared atomic flag makes whichever path arrives
 * first do the work.
 */
package com.jalvalor.android.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import app.core.BaseComponents;
import app.core.DefaultBaseComponents;

import com.jalvalor.android.core.ui.BaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class ApplicationInitService extends JobIntentService {

    private final static String TAG = "ApplicationInitService";

    private static AtomicBoolean initStarted = new AtomicBoolean(false);

    public static void startInitFromActivity(BaseActivity activity) {
        runInitOnce(activity.getApplicationContext());
    }

    public static void enqueueWork(Context context) {
        Intent intent = new Intent(context, ApplicationInitService.class);
        intent.setAction("action_register_gcm_token");
        // 2000 is the job id JobIntentService groups this work under; later enqueues must reuse
        // it.
        enqueueWork(context, ApplicationInitService.class, 2 * 1000, intent);
    }

    private static void runInitOnce(Context context) {
        // getAndSet flips the flag atomically, so concurrent callers from the activity and the
        // service cannot both load; the flag is never reset within this process.
        boolean wasRunning = initStarted.getAndSet(true);
        if (!wasRunning) {
            BaseComponents components = DefaultBaseComponents.INSTANCE;
            components.createDefaultConfig().loadInitialProfileData();
            components.getSessionManager();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents without an action are ignored.
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        switch (intent.getAction()) {
            case "action_register_gcm_token":
                runInitOnce(getApplicationContext());
                break;
            default:
                Log.d(TAG, "Unknown intent action: " + intent.getAction());
        }
    }
}
