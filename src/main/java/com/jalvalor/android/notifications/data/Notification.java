/*
 * Holds one received notification: its texts, its ids, a timestamp, optional details and actions,
 * and optional MBP download or update links, plus local read and seen flags. The two checks sort
 * an instance by its content. isValid needs every text, both ids and a timestamp.
 * isSilentNotificationForMBPDownload needs the same ids and timestamp but all three texts empty.
 * Since summary must be non-empty for one and empty for the other, both checks can never be true
 * at once. getId picks which id stands for the notification.
 */
package com.jalvalor.android.notifications.data;

import android.text.TextUtils;

import java.util.UUID;

import org.threeten.bp.ZonedDateTime;

/**
 * A representation of a notification
 */
public class Notification {

    private String summary;
    private String title;
    private String message;
    /**
     * No setter is shown for these two ids; setMockId is the only method here that writes them.
     */
    private String message_id, correlationId;
    private ZonedDateTime timestamp;
    private NotificationDetail[] details;
    private NotificationAction[] actions;
    private MBPDownload mbpDownload;
    private MBPUpdate mbpUpdate;
    private boolean read;
    private boolean seen;

    public NotificationAction[] getActions() {
        return actions;
    }

    public NotificationDetail[] getDetails() {
        return details;
    }

    public String getId() {
        // TextUtils.isEmpty treats null and "" alike, so a correlationId of "" falls back to
        // message_id. For example, message_id "m1" with correlationId null gives "m1", while
        // correlationId "c9" always wins.
        return TextUtils.isEmpty(correlationId) ? message_id : correlationId;
    }

    public MBPDownload getMBPDownload() {
        return mbpDownload;
    }

    public MBPUpdate getMBPUpdate() {
        return mbpUpdate;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageId() {
        return message_id;
    }

    public String getSummary() {
        return summary;
    }

    public ZonedDateTime getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void initMockId()
    {
        // Both ids get the same random value, so getId returns it and the id conditions in isValid
        // and isSilentNotificationForMBPDownload both hold.
        setMockId("DEBUG" + UUID.randomUUID());
    }

    public boolean isRead() {
        return read;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isSilentNotificationForMBPDownload() {
        return  TextUtils.isEmpty(summary)
                && TextUtils.isEmpty(title)
                && TextUtils.isEmpty(message)
                && !TextUtils.isEmpty(message_id)
                && !TextUtils.isEmpty(correlationId)
                && timestamp != null;
    }

    public boolean isValid() {

        return  !TextUtils.isEmpty(summary)
             && !TextUtils.isEmpty(title)
             && !TextUtils.isEmpty(message)
             && !TextUtils.isEmpty(message_id)
             && !TextUtils.isEmpty(correlationId)
             && timestamp != null;
    }

    public void setActions(NotificationAction[] actions) {
        this.actions = actions;
    }

    public void setDetails(NotificationDetail[] details) {
        this.details = details;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMockId(String mock) {
        message_id = mock;
        correlationId = mock;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTimestamp(ZonedDateTime timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shared shape of the MBP download and update links. These are inner, non-static classes, so
     * each instance is tied to an enclosing Notification.
     */
    public class MBPSync {

        public String pnr;
        public String url;

        public String getPNR() {
            return pnr;
        }

        public String getUrl() {
            return url;
        }

        public boolean isValid() {
            // Only the url is checked, so a missing pnr still counts as valid.
            return !TextUtils.isEmpty(url);
        }
    }

    public class MBPDownload extends MBPSync { }

    public class MBPUpdate extends MBPSync { }
}
