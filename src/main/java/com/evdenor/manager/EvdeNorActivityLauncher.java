/*
 * Trampoline activity that runs when a push notification or one of its buttons is tapped. For
 * button taps it dismisses the notification, then hands the engagement to EngagementManager and
 * schedules an OCXEngagementProcessorWorker. It then routes any deeplink carried in the "p_dl" or
 * "action" extra. A deeplink is first offered to the app's own PROCESS_RSYS_DEEPLINK activity or
 * receiver; otherwise it is sent as an ordered broadcast under the app's permission, saved for
 * later through NotificationHandler, or opened with a plain ACTION_VIEW. Without a deeplink the
 * app's NOTIFICATIONPRESSED activity is started, and each path through onCreate ends in finish().
 */
package com.evdenor.manager;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.work.Data;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import core.PushLogger;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.List;
import java.util.UUID;

public class EvdeNorActivityLauncher extends Activity {
    
    /**
     * Returns true once the custom-action intent has been handed off, and an activity match wins
     * over a receiver match. Receivers get the intent only after it is pinned to this package.
     * False means neither query found a handler, and the caller then falls back to a plain
     * ACTION_VIEW start.
     */
    private boolean launchViaReceiverOrActivity(Intent raw) {
        PackageManager packageManager = getPackageManager();
        PushLogger.verbose("[EvdeNorActivityLauncher] Looking for Activity/BroadcastReceiver to handle deeplink");
        List<ResolveInfo> receiverInfos = packageManager.queryIntentActivities(raw, 65536);
        List<ResolveInfo> broadcastInfos = packageManager.queryBroadcastReceivers(raw, 65536);
        PushLogger.verbose("[EvdeNorActivityLauncher] Found Activity: " + receiverInfos + " and BroadcastReceiver: " + broadcastInfos + " to handle deeplink");

        PushLogger.verbose("PIOAL iAHDL rA: " + receiverInfos + ", rBR: " + broadcastInfos);
        if (receiverInfos != null && !receiverInfos.isEmpty()) {
            PushLogger.verbose("[EvdeNorActivityLauncher] Starting Activity to handle deeplink");
            startActivity(raw);

            return true;
        } else if (broadcastInfos != null && !broadcastInfos.isEmpty()) {
            PushLogger.verbose("[EvdeNorActivityLauncher] Starting BroadcastReceiver to handle deeplink");
            // Pinning the package limits delivery of the broadcast to this app's own receivers.
            raw.setPackage(getPackageName());
            sendBroadcast(raw);

            return true;
        } else {
            return false;
        }
    }


    /**
     * Starts the app's own <package>.NOTIFICATIONPRESSED activity, copying every extra from the
     * launching intent so the target sees the same payload. If the app declares no such activity,
     * the failure is only logged.
     */
    private void launchNotificationPressed(Intent intent) {
        PushLogger.verbose("PIOAL lDA Package Name: " + getPackageName());
        Intent enabled = new Intent(getPackageName() + ".NOTIFICATIONPRESSED");
        enabled.putExtras(intent);
        // setFlags replaces any existing flags with this single combined value rather than adding
        // to them.
        enabled.setFlags(872415232);

        try {
            startActivity(enabled);
        } catch (ActivityNotFoundException e) {
            PushLogger.verbose("PIOAL lDA No app found to handle " + enabled.getDataString());
            PushLogger.verbose("PIOAL lDA " + e.getMessage());
        }
    }

    /**
     * Opens a button's action URI. When PushUtils.isSchemeValid accepts the scheme, the
     * ACTION_VIEW intent goes out as an ordered broadcast inside this app, guarded by the
     * <package>.permission.EVDENOR_MESSAGE permission. Any other scheme is started as an activity
     * for whichever app handles it. A URI without a scheme is rejected through the same
     * IllegalArgumentException path as a parse error, so it is logged and dropped.
     */
    private void openUriExternally(String uriString, Intent intent) {
        try {
            PushLogger.verbose("PIOAL oU pdl:" + uriString);
            Uri uri = Uri.parse(uriString);
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(uri);
            launchIntent.putExtras(intent);

            String schemeString = uri.getScheme();
            if (!TextUtils.isEmpty(schemeString)) {
                PushLogger.verbose("PIOAL oU scheme: " + schemeString);
                if (PushUtils.isSchemeValid(this, schemeString)) {
                    String packageName = getApplicationContext().getPackageName();
                    launchIntent.setPackage(packageName);
                    sendOrderedBroadcast(launchIntent, packageName + ".permission." + "EVDENOR_MESSAGE");
                } else {
                    startActivity(launchIntent);
                }
            } else {
                throw new IllegalArgumentException("Scheme is invalid.");
            }
        } catch (IllegalArgumentException e) {
            PushLogger.verbose("PIOAL oU Invalid Uri. p_dl value will be ignored.");
            PushLogger.verbose("PIOAL oU " + e.getMessage());
        } catch (ActivityNotFoundException e) {
            PushLogger.verbose("PIOAL oU No app found to handle the uri.");
            PushLogger.verbose("PIOAL oU " + e.getMessage());
        }
    }

    /**
     * Only logs when the intent has no engagement id under EvdeNorManager.eventKey. Otherwise
     * EngagementManager records the intent first, then a one-time worker is enqueued with
     * engagement type 1 and that id. A fresh random UUID per request means repeated taps each
     * enqueue separate work.
     */
    private void enqueueEngagement(Intent intent) {
        if (intent.hasExtra(EvdeNorManager.eventKey)) {
            String engagementId = intent.getStringExtra(EvdeNorManager.eventKey);
            EngagementManager engagementManager = EngagementManager.getInstance(getApplicationContext());
            engagementManager.handleIntent(intent);
            Data inputData = new Data.Builder()
                    .putInt(OCXEngagementProcessorWorker.engagementTypeKey, 1)
                    .putString(OCXEngagementProcessorWorker.engagementIdKey, engagementId)
                    .build();
            OneTimeWorkRequest deliveryWorker = new OneTimeWorkRequest.Builder(OCXEngagementProcessorWorker.class)
                    .setId(UUID.randomUUID())
                    .setInputData(inputData)
                    .build();
            WorkManager.getInstance(this).enqueue(deliveryWorker);
        } else {
            PushLogger.verbose("PIOAL rE No engagement Id found");
        }
    }

    private void recordDeeplink(Intent intent, String deeplink) {
        // An intent without an engagement id is saved with an empty string as its id.
        String engagementId = intent.hasExtra(EvdeNorManager.eventKey) ? intent.getStringExtra(EvdeNorManager.eventKey) : "";
        NotificationHandler notificationHandler = NotificationHandler.INSTANCE;
        // NotificationHandler is initialised with the application context before the deeplink is
        // saved for delayed rich-push display.
        notificationHandler.init(getApplicationContext());
        notificationHandler.saveDelayedRichPush(deeplink, engagementId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PushUtils.logIntent(intent);

        // Button taps carry "orcl_category". The tapped notification is cancelled by its
        // "notification_id", and -1 is used when that extra is missing.
        if (intent.hasExtra("orcl_category")) {
            String ci = intent.getStringExtra("orcl_category");
            String bi = intent.getStringExtra("id");
            PushLogger.verbose("PIOAL oC button: " + bi + ci);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int notificationId = getIntent().getIntExtra("notification_id", -1);
            notificationManager.cancel(notificationId);

            // Only a button intent that also has an "action" extra takes this early exit; without
            // it the tap falls through to the normal deeplink handling below.
            if (intent.hasExtra("action")) {
                String actionUri = intent.getStringExtra("action");
                // An empty action or the value "BG" (compared case-insensitively) opens no URI,
                // but the button id, category and engagement are still recorded.
                if (!TextUtils.isEmpty(actionUri) && !actionUri.equalsIgnoreCase("BG") ) {
                    PushLogger.verbose("PIOPAL oC url: " +actionUri);
                    openUriExternally(actionUri, intent);
                }
                EngagementManager.getInstance(getApplicationContext()).storeBi(bi);
                EngagementManager.getInstance(getApplicationContext()).storeCi(ci);
                enqueueEngagement(intent);
                finish();
                return;
            }
        }

        // Hand the engagement over and enqueue its processing worker
        enqueueEngagement(intent);

        // An empty "p_dl" is treated like a missing one and leads to the default
        // NOTIFICATIONPRESSED activity.
        if (intent.hasExtra("p_dl") && !TextUtils.isEmpty(intent.getStringExtra("p_dl"))) {
            PushLogger.verbose("[EvdeNorActivityLauncher] Received Deeplink: " + intent.getStringExtra("p_dl"));
            try {
                String pDl = intent.getStringExtra("p_dl");
                Uri uri = Uri.parse(pDl);
                // broadcastIntent carries the deeplink plus every original extra. It becomes
                // either the ordered broadcast or the last-resort ACTION_VIEW activity start.
                Intent broadcastIntent = new Intent(Intent.ACTION_VIEW);
                broadcastIntent.setData(uri);
                broadcastIntent.putExtras(intent);
                String schemeString = uri.getScheme();
                if (!TextUtils.isEmpty(schemeString)) {
                    PushLogger.verbose("PIOAL scheme: " + schemeString);

                    // A URI is delivered inside the app only when its scheme passes isSchemeValid
                    // and isIamUri accepts it. Any other URI is first offered to the app under the
                    // custom PROCESS_RSYS_DEEPLINK action, whose intent carries only the URI and
                    // none of the extras.
                    if (!PushUtils.isSchemeValid(this, schemeString)
                            || !PushUtils.isIamUri(getApplicationContext(), uri)) {
                        Intent raw = new Intent(getApplicationContext().getPackageName() + ".intent.action.PROCESS_RSYS_DEEPLINK");
                        raw.setData(uri);
                        boolean launchedParticular = launchViaReceiverOrActivity(raw);
                        if (!launchedParticular) {
                            PushLogger.verbose("[EvdeNorActivityLauncher] App is not handling the deeplink");
                            PushLogger.verbose("[EvdeNorActivityLauncher] SDK will launch the default Activity for this deeplink");
                            startActivity(broadcastIntent);
                        }
                    } else {
                        String pkg = getApplicationContext().getPackageName();
                        broadcastIntent.setPackage(pkg);
                        NotificationHandler notificationHandler = NotificationHandler.INSTANCE;
                        // When rich push is delayed, the deeplink is stored instead of broadcast,
                        // and the app's NOTIFICATIONPRESSED activity is opened in place of the
                        // broadcast.
                        if (!notificationHandler.isRichPushDelayed()) {
                            sendOrderedBroadcast(broadcastIntent, pkg + ".permission." + "EVDENOR_MESSAGE");
                        } else {
                            recordDeeplink(intent, pDl);
                            launchNotificationPressed(intent);
                        }
                    }

                } else {
                    // A URI without a scheme goes to the same catch block as a parse failure, so
                    // it is logged and ignored.
                    throw new IllegalArgumentException("Scheme is invalid.");
                }
            } catch (IllegalArgumentException e) {
                PushLogger.verbose("PIOAL Invalid Uri. p_dl value will be ignored.");
                PushLogger.verbose("PIOAL " + e.getMessage());
            } catch (ActivityNotFoundException e) {
                PushLogger.verbose("PIOAL No app found to handle the uri.");
                PushLogger.verbose("PIOAL " + e.getMessage());
            }
        } else {
            PushLogger.verbose("PIOAL Launching default Activity");
            launchNotificationPressed(intent);
        }

        finish();
    }

}
