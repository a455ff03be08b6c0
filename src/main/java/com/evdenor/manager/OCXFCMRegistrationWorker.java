/*
 * Background job that obtains the Firebase Cloud Messaging token, stores it with the app's version
 * code in PushDeviceManager, and then asks RegistrationManager to register the device. The sender
 * id comes from the "sender" input value or, when that is empty, from SdkConfigManager's project
 * id, and the job fails without one. Token errors ask WorkManager to retry, while missing input or
 * a missing sender fails for good.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.FirebaseMessaging;
import core.PushLogger;
import com.google.android.gms.tasks.Tasks;

/**
 * Work to fetch the FCM token and then register the device.
 */

public class OCXFCMRegistrationWorker extends Worker {

    private final Context context;
    private final Data inputData;

    public OCXFCMRegistrationWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        this.inputData = params.getInputData();
    }

    @Override
    public Result doWork() {
        final String TAG = "PIOFCMRW dW";
        PushDeviceManager pushDeviceManager = PushDeviceManager.INSTANCE;
        pushDeviceManager.init(getApplicationContext());
        PushLogger.debug(TAG + " FCM registration");

        if (inputData == null) {
            PushLogger.warn(TAG + " Null Intent found. Skipping FCM Registration.");
            return Result.failure();
        } else {
            PushLogger.verbose(TAG + " dumping work...");
            PushUtils.logWorkerParams(inputData);
        }

        String senderId = inputData.getString("sender");
        senderId = TextUtils.isEmpty(senderId) ? SdkConfigManager.INSTANCE.getProjectId() : senderId;
        if (TextUtils.isEmpty(senderId)) {
            PushLogger.verbose(TAG + " FCM Error: Sender ID not set");
            PushLogger.verbose(TAG + " Unable to get device token");
            return Result.failure();
        }
        String registrationToken = null;
        try {
            // Tasks.await blocks this worker thread until FirebaseMessaging returns the token;
            // Worker.doWork runs off the main thread, where such blocking is allowed.
            registrationToken = Tasks.await(FirebaseMessaging.getInstance().getToken());
        } catch (Throwable exc) {
            PushLogger.verbose(TAG + " Error initializing FCM: " + exc.getMessage());
            return Result.retry();
        }

        PushLogger.verbose(TAG + " Device Token: " + registrationToken);

        pushDeviceManager.setRegistrationKey(registrationToken);
        // Storing a new token also resets the saved retry backoff to zero.
        pushDeviceManager.setRetryBackoffTime(0L);
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            pushDeviceManager.setLastVersion(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            PushLogger.verbose(TAG + " Exception: " + e.getMessage());
        }
        RegistrationManager registrationManager = RegistrationManager.INSTANCE;
        registrationManager.init(getApplicationContext());
        registrationManager.register();
        return Result.success();
    }


}
