/*
 * Handles taps on posted notifications. It reads the NotificationActionEvent extra and rebuilds
 * the Notification from the JSON the event carries, then removes it from the tray. For the body
 * tap it opens an activity; for a button tap it runs the chosen NotificationAction.
 */
package com.jalvalor.android.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvalor.android.activity.HomeActivity;
import com.jalvalor.android.activity.base.BaseActivity;
import com.jalvalor.android.data.Notification;
import com.jalvalor.android.data.NotificationAction;
import com.jalvalor.android.event.NotificationActionEvent;
import com.jalvalor.android.util.JsonHelper;
import com.jalvalor.android.util.Logger;

public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationActionEvent actionEvent = (NotificationActionEvent) intent.getSerializableExtra("NOTIFICATION_EXTRA_ACTION");
        if (actionEvent != null) {
            Notification notification = (Notification) JsonHelper.getInstance().fromJson(actionEvent.getNotificationJson(), Notification.class);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the hashCode of the notification id, the same key showNotification passes
            // to notify, so the matching tray entry is removed. Auto-cancel only covers the body
            // tap, so this is what dismisses the notification when an action button is pressed.
            notificationManager.cancel(notification.getId().hashCode());

            int index = actionEvent.getActionIndex();
            // An index of -1 is what showNotification puts on the body tap; any other value is the
            // action's position in the notification's actions array.
            if (index == -1) {
                // Falls back to HomeActivity when no launch activity has been recorded on
                // BaseActivity.
                Class activityClass = BaseActivity.launchActivity == null ? HomeActivity.class : BaseActivity.launchActivity;
                Intent mainActivityIntent = new Intent(context.getApplicationContext(), activityClass);
                mainActivityIntent.putExtra("NOTIFICATION_EXTRA_ACTION", actionEvent);
                // NEW_TASK is needed because a receiver context has no task of its own. SINGLE_TOP
                // and REORDER_TO_FRONT bring an existing instance forward rather than stacking a
                // new one.
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(mainActivityIntent);
            } else if (index >= 0 && index < notification.getActions().length) {
                NotificationAction action = notification.getActions()[index];
                action.perform(context);
            }
        } else {
            Logger.log(Log.INFO, getClass().getSimpleName(), "NotificationActionEvent is not available in intent extras");
        }
    }

}
