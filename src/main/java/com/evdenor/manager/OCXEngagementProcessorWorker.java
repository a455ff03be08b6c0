/*
 * Background job, enqueued by EvdeNorActivityLauncher, that reads an engagement type and id from
 * its WorkManager input data and asks EvdeNorManager to request messages for that engagement.
 */
package com.evdenor.manager;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import core.PushLogger;
import util.ExceptionUtils;

public class OCXEngagementProcessorWorker extends Worker {
    /**
     * Input keys shared with the code that builds the work request, so the writer and this reader
     * must use the same strings.
     */
    public static String engagementTypeKey = "evdenor_engagement_type";
    public static String engagementIdKey = "engagement_id";
    private final Context context;
    private final Data inputData;

    public OCXEngagementProcessorWorker(Context context, WorkerParameters params) {
        super(context, params);

        this.context = context;
        this.inputData = params.getInputData();
    }

    @Override
    public Result doWork() {
        String TAG = "OCXEPW dW";

        try {
            if (inputData == null) {
                PushLogger.verbose(TAG + " Null input-data. Skipped handling engagement.");
                return Result.failure();
            }

            // A missing type defaults to 1, the same value the launcher writes. A missing id
            // reaches requestMessages as null.
            int engagementType = inputData.getInt(engagementTypeKey, 1);
            String engagementId = inputData.getString(engagementIdKey);
            EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(context);
            evdeNorManager.requestMessages(engagementType, engagementId, null);

            return Result.success();
        } catch (Exception exc) {
            PushLogger.verbose(ExceptionUtils.format(exc, new StringBuilder(TAG + " ")));
            return Result.failure();
        }
    }

}
