/*
 * Runs one-time app bootstrapping in one of two ways: as a background job queued by start, or
 * synchronously on the calling thread via startFromActivity. Both paths go through initialize,
 * which uses a process-wide atomic flag so that only the first call does the work.
 */
package com.jalvalor.android.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.jalvalor.android.activity.base.BaseActivity;
import com.jalvalor.android.util.AppBootstrap;
import com.jalvalor.android.util.AppInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Application initialization worker intent service.
 */
public class ApplicationInitService extends JobIntentService {
    private static final String TAG = ApplicationInitService.class.getSimpleName();

    private static final String INTENT_ACTION_GCM_TOKEN = "action_register_gcm_token";
    /**
     * The flag is set before the work runs and is never cleared here, so every later call in the
     * process does nothing.
     */
    private static AtomicBoolean initStarted = new AtomicBoolean(false);

    public static void start(Context context) {
        Intent serviceIntent = new Intent(context, ApplicationInitService.class);
        serviceIntent.setAction(INTENT_ACTION_GCM_TOKEN);
        // 2000 is the job id; JobIntentService requires that one id always maps to the same
        // service class.
        JobIntentService.enqueueWork(context,
                ApplicationInitService.class, 2000,
                serviceIntent);
    }

    public static void startFromActivity(BaseActivity activity) {
        // Call the initialization method directly instead of starting a service
        initialize(activity.getApplicationContext(), activity);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents with a null or empty action are ignored.
        if (!TextUtils.isEmpty(intent.getAction())) {
            switch (intent.getAction()) {
                case INTENT_ACTION_GCM_TOKEN:
                    // The background job has no activity, so null is passed on to AppInitializer.
                    initialize(getApplicationContext(), null);
                    break;
                default:
                    Log.d(TAG, "Unknown intent action: " + intent.getAction());
                    break;
            }
        }

    }

    private static void initialize(Context context, BaseActivity activity) {
        // getAndSet is atomic, so a background job and an activity calling at the same time still
        // bootstrap only once.
        if (!initStarted.getAndSet(true)) {
            AppBootstrap.bootstrap(context);
            if (AppInitializer.needsInit()) {
                AppInitializer.initialize(activity, null, null);
            }
        }
    }
}
