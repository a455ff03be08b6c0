/*
 * Carries a notification's raw JSON and the tapped target to the activity as a Serializable intent
 * extra. NOTIFICATION_ACTION_VIEW (-1) means the body was tapped; 0 and up index the actions
 * array.
 */
package com.jalvalor.android.notifications;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class NotificationActionEvent implements Serializable {
    public static final long serialVersionUID = 1L;
    private final String notificationJson;
    private final int actionIndex;

    public static final int NOTIFICATION_ACTION_VIEW = -1;

    public NotificationActionEvent(String json, int action) {
        notificationJson = json;
        actionIndex = action;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public String getNotificationJson() {
        return notificationJson;
    }

}
