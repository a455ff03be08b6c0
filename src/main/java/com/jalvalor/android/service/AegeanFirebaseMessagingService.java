/*
 * Receives Firebase data messages, parses the "message" JSON into a Notification and posts it with
 * up to two action buttons. Each button fires a package-scoped broadcast that
 * NotificationActionReceiver handles. On a token refresh, the new token is compared with the saved
 * one; when it differs it is registered together with the old token and then saved. The
 * notification id, the PendingIntent request codes and every cancel call are derived from
 * notification.getId().hashCode(), so posting, tapping and cancelling all agree on the same key.
 */
package com.jalvalor.android.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jalvalor.android.R;
import com.jalvalor.android.data.Notification;
import com.jalvalor.android.data.NotificationAction;
import com.jalvalor.android.event.NotificationActionEvent;
import com.jalvalor.android.util.DataManager;
import com.jalvalor.android.util.JsonHelper;
import com.jalvalor.android.util.Logger;
import com.jalvalor.android.util.MessageFilter;
import com.jalvalor.android.util.PlayServicesChecker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class AegeanFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = AegeanFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String newToken) {
        try {
            DataManager dataManager = DataManager.getInstance();
            String token = dataManager.getToken();
            Log.i(TAG, "FCM Registration done");
            // A null token, or one equal to the stored token, causes no registration and no save.
            if (newToken != null && !newToken.equals(token)) {
                // Registration runs before the save so the old token is still passed along. If
                // register throws, the catch below skips the save.
                registerToken(token, newToken);
                dataManager.saveToken(newToken);
            }
        } catch (Exception exception) {
            Log.d(TAG, "Failed to complete token refresh", exception);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // When Play Services is reported unavailable, every message is dropped without being
        // logged.
        if (PlayServicesChecker.isAvailable()) {
            if(MessageFilter.isFiltered(data)) {
                // Do nothing
            } else {
                String messageData = data.get("message");
                // A missing or non-numeric "priority" field yields 0.
                int priority = this.parsePriority(data, 0);

                try {
                    // Interpret message content
                    JsonHelper jsonHelper = JsonHelper.getInstance();
                    Notification notification = (Notification) jsonHelper.fromJson(messageData, Notification.class);
                    if (notification.isValid()) {
                        // Posts on the channel id "NOTIF_CHANNEL_ID".
                        showNotification(this, messageData, priority, notification, "NOTIF_CHANNEL_ID");

                        // The server sync runs only after a valid notification has been posted.
                        DataManager.getInstance().syncWithServer(null, null);
                    } else {
                        // Invalid notifications are not shown; a synthetic exception is logged
                        // instead.
                        Logger.error(TAG, "Received an invalid notification id:" + notification.getMessageId(), new Exception("InvalidNotification"));
                    }
                } catch (Exception exception) {
                    // Log exception. Raw notification message is logged to capture the type of notifications.
                    Logger.error(TAG, "Failed to handle notification:" + data, exception);
                }
            }
        }
    }

    /**
     * Builds and posts the notification. The body tap carries action index -1, and each button
     * carries its original array index, so the receiver can find the same action again.
     */
    public static void showNotification(Context context, String messageData, int priority, Notification notification, String channelId) {
        // Prepare main intent
        int notificationId = notification.getId().hashCode();
        NotificationActionEvent notificationActionEvent = new NotificationActionEvent(messageData, -1);
        Intent notifIntent = new Intent("com.jalvalor.android.NOTIFICATION_ACTION");
        notifIntent.setPackage(context.getPackageName());
        notifIntent.putExtra("NOTIFICATION_EXTRA_ACTION", notificationActionEvent);

        // Request codes are notificationId - 1 for the body and notificationId + i for action i.
        // All these intents share the same action string and package, so distinct codes keep
        // FLAG_UPDATE_CURRENT from overwriting one PendingIntent's extras with another's. For
        // example, a hash of 1000 gives 999 for the body and 1000 and 1001 for actions 0 and 1.
        PendingIntent notifPendingIntent = PendingIntent.getBroadcast(context, notificationId - 1, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Prepare notification sound
        Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setPriority(priority)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.AegeanBlue))
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getSummary())
                .setAutoCancel(true)
                .setSound(notifSound)
                .setContentIntent(notifPendingIntent);

        if (notification.getActions() != null) {
            // Honor only first two actions
            int createdActions = 0;
            // The loop stops once two buttons have been added. Invalid actions and unknown types
            // do not use up a slot. For example, actions [invalid, bkg, link, cki] produce buttons
            // for indexes 1 and 2.
            for (int i = 0; createdActions < 2 && i < notification.getActions().length; i++) {
                NotificationActionEvent actionEvent = new NotificationActionEvent(messageData, i);
                NotificationAction action = notification.getActions()[i];
                if (action.isValid()) {
                    Intent intent = new Intent("com.jalvalor.android.NOTIFICATION_ACTION");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("NOTIFICATION_EXTRA_ACTION", actionEvent);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId + i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Action actionBuilder = null;
                    // The type picks the icon, and "link" gets a transparent one. Any other type
                    // leaves actionBuilder null, so no button is added.
                    switch (action.getType()) {
                        case "bkg":
                            actionBuilder = new NotificationCompat.Action(R.drawable.bookflight_default, action.getTitle(), pendingIntent);
                            break;
                        case "cki":
                            actionBuilder = new NotificationCompat.Action(R.drawable.checkin_default, action.getTitle(), pendingIntent);
                            break;
                        case "link":
                            actionBuilder = new NotificationCompat.Action(android.R.color.transparent, action.getTitle(), pendingIntent);
                            break;
                    }
                    if (actionBuilder != null) {
                        builder.addAction(actionBuilder);
                        createdActions++;
                    }

                }
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Any failure, including a missing key (toString on null), returns the default after logging a
     * warning.
     */
    private int parsePriority(Map<String, String> data, int defaultPriority) {
        try {
            return Integer.parseInt(data.get("priority").toString());
        } catch (Exception exception) {
            Log.w(TAG, "Error parsing priority", exception);
            return defaultPriority;
        }
    }

    /**
     * Uses the same hashCode key as showNotification, so it removes exactly that tray entry.
     */
    public static void cancelNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notification.getId().hashCode());
        }
    }

    private void registerToken(String oldToken, String newToken) {
        DataManager.getInstance().register(oldToken, newToken);
    }
}
