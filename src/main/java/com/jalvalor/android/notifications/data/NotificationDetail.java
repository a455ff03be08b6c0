/*
 * Describes one labelled value shown inside a notification, with a type telling whether the value
 * is plain text, a date or a time. toString lists all three fields for logging.
 */
package com.jalvalor.android.notifications.data;

import com.google.gson.annotations.SerializedName;

/**
 * An extra labelled piece of information inside a notification
 */
public class NotificationDetail {
    private String label;
    private String value;
    private MetaDataType type;

    public String getLabel() {
        return label;
    }

    public MetaDataType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "NotificationDetail{" +
                "label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", type=" + type +
                '}';
    }

    public enum MetaDataType {

        /**
         * SerializedName lets Gson map the lowercase JSON strings "string", "date" and "time" to
         * these constants.
         */
        @SerializedName("string")
        String,
        @SerializedName("date")
        Date,
        @SerializedName("time")
        Time
    }
}
