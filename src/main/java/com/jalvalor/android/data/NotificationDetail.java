/*
 * A label and value shown with a notification, plus a type that tells whether the value is a plain
 * string, a date or a time.
 */
package com.jalvalor.android.data;

import com.google.gson.annotations.SerializedName;

/**
 * A detail attached to a notification: a label, a value and the type of the value.
 */
public class NotificationDetail {

    private String label;
    private String value;
    private MetaDataType type;

    /**
     * Through SerializedName, Gson maps the JSON values "string", "date" and "time" to these
     * constants.
     */
    public enum MetaDataType {
        @SerializedName("string")
        String, @SerializedName("date")
        Date, @SerializedName("time")
        Time

    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public MetaDataType getType() {
        return type;
    }

    @Override
    public String toString() {
        // Gives a text form for logging that quotes label and value, for example
        // NotificationDetail{label='Gate', value='B12', type=String}.
        return "NotificationDetail{" +
                "label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", type=" + type +
                '}';
    }
}
