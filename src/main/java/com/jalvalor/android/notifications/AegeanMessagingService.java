/*
 * Builds and posts system notifications for push messages, and lets callers cancel or quietly
 * re-post them. Each Notification's id string is turned into the integer NotificationManager id
 * with hashCode(), so the show, cancel and refresh methods all address the same entry for one
 * Notification. A tap on the body or on an action opens MainTabBarActivity. The intent carries a
 * NotificationActionEvent extra holding the raw JSON and which part was tapped.
 */
package com.jalvalor.android.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.analytics.AnalyticsTracker.AnalyticsEvent;
import app.core.DefaultBaseComponents;
import app.telemetry.PushMessagingService;
import res.Colors;
import res.Drawables;

import com.jalvalor.android.core.ui.MainTabBarActivity;
import com.jalvalor.android.notifications.data.Notification;
import com.jalvalor.android.notifications.data.NotificationAction;

import java.util.Map;

public class AegeanMessagingService extends PushMessagingService {
	
	protected static final String TAG = "AegeanMessagingService";

	/**
	 * A missing key gives a NullPointerException and a non-numeric value gives a
	 * NumberFormatException; both fall back to def after a warning. For example, {"priority": "2"}
	 * yields 2, while {"priority": "high"} yields def.
	 */
	protected static int parsePriority(Map data, int def) {
		try {
			return Integer.parseInt(data.get("priority").toString());
		} catch (Exception e) {
			Log.w(TAG, "Error parsing priority", e);
			return def;
		}
	}

	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
	 * re-posted notification carries the newest event. FLAG_IMMUTABLE stops the receiving side
	 * from changing the intent.
	 */
	private static int pendingIntentFlags() {
		return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	}

	static public void cancelNotification(Context context, Notification notification) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(notification.getId().hashCode());
		}
	}

	/**
	 * Posts the shown notification again without sound or vibration, so it stays in the shade
	 * quietly. Nothing happens if it is no longer showing.
	 */
	static public void refreshNotification(Context context, Notification notification) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			int notificationId = notification.getId().hashCode();
			for (StatusBarNotification shown : notificationManager.getActiveNotifications()) {
				if (shown.getId() == notificationId) {
					android.app.Notification posted = shown.getNotification();
					// The posted android.app.Notification is reused unchanged, so its title,
					// actions and intents stay the same. Only the alert-once flag is added before
					// it is posted again under the same id.
					posted.flags |= android.app.Notification.FLAG_ONLY_ALERT_ONCE;
					notificationManager.notify(notificationId, posted);
				}
			}
		}
	}

	static public void showNotification(Context context, String json, int priority, Notification notification, String channelId) {
		int notificationId = notification.getId().hashCode();

		NotificationActionEvent event = new NotificationActionEvent(json, NotificationActionEvent.NOTIFICATION_ACTION_VIEW);
		Intent intent = new Intent(context, MainTabBarActivity.class);
		intent.setPackage(context.getPackageName());
		intent.putExtra("NOTIFICATION_EXTRA_ACTION", event);
		// PendingIntents that differ only in extras count as one, so the body uses request code
		// notificationId - 1 and actions use notificationId + i to stay apart. For id 500, the
		// body uses 499 and the actions use 500, 501 and so on.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId - 1, intent, pendingIntentFlags());

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
				.setPriority(priority)
				.setSmallIcon(Drawables.ic_notification)
				.setColor(context.getResources().getColor(Colors.notification_accent))
				.setContentTitle(notification.getTitle())
				.setContentText(notification.getMessage())
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		if (notification.getActions() != null) {
			// only add a max of two actions
			int actionsAdded = 0;
			// The limit counts actions actually added, not entries looked at; invalid entries and
			// unknown types are skipped without counting. With [invalid, link, cki, bkg], indexes
			// 1 and 2 are added and index 3 is never reached.
			for (int i = 0; actionsAdded < 2 && i < notification.getActions().length; i++) {
				// The event keeps the original array index i rather than the added count, so the
				// chosen action can be found again in the same JSON.
				NotificationActionEvent actionEvent = new NotificationActionEvent(json, i);
				NotificationAction action = notification.getActions()[i];
				if (action.isValid()) {
					Intent actionIntent = new Intent(context, MainTabBarActivity.class);
					actionIntent.setPackage(context.getPackageName());
					actionIntent.putExtra("NOTIFICATION_EXTRA_ACTION", actionEvent);
					PendingIntent pendingActionIntent = PendingIntent.getActivity(context, notificationId + i, actionIntent, pendingIntentFlags());
					NotificationCompat.Action builderAction = null;
					switch (action.getType()) {
						case "link" -> builderAction = new NotificationCompat.Action(android.R.color.transparent, action.getTitle(), pendingActionIntent);
						case "cki" -> builderAction = new NotificationCompat.Action(Drawables.ic_action_check_in, action.getTitle(), pendingActionIntent);
						case "bkg" -> builderAction = new NotificationCompat.Action(Drawables.ic_action_booking, action.getTitle(), pendingActionIntent);
					}
					if (builderAction != null) {
						notificationBuilder.addAction(builderAction);
						actionsAdded++;
					}
				}
			}
		}

		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotifyMgr != null) {
			// The analytics event is reported only when the notification was handed to an existing
			// manager.
			mNotifyMgr.notify(notificationId, notificationBuilder.build());

			DefaultBaseComponents.INSTANCE.getLocalRepository().reportEvent(AnalyticsEvent.notificationReceived(notification.getTitle()));
		}
	}
}
