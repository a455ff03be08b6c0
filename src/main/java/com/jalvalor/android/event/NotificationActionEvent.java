/*
 * Immutable serializable value pairing a notification, held as a JSON string, with the index of
 * the action the user chose; both are fixed in the constructor and only read back through the
 * getters.
 */
package com.jalvalor.android.event;

import java.io.Serializable;

/**
 * Event holding details about user's action on a {@link Notification}
 */
public class NotificationActionEvent implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized events fail to
     * deserialize.
     */
    public static final long serialVersionUID = 1L;
    public static final int NOTIFICATION_ACTION_VIEW = -1;

    private final int actionIndex;
    private final String notificationJson;

    public NotificationActionEvent(String notificationJson, int actionIndex) {
        this.notificationJson = notificationJson;
        this.actionIndex = actionIndex;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    public String getNotificationJson() {
        return notificationJson;
    }
}
