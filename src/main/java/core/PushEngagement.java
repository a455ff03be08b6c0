/*
 * Carries one engagement's id, action, label, data and value as strings. It can be passed between
 * Android components as a Parcelable or written with Java serialization. CREATOR calls the Parcel
 * constructor, which must read the fields back in exactly the order writeToParcel wrote them.
 */
package core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PushEngagement implements Parcelable, Serializable {
    private String engagementId;
    private String action;
    private String label;
    private String data;
    private String value;

    public static final Creator<PushEngagement> CREATOR = new Creator<PushEngagement>() {
        @Override
        public PushEngagement createFromParcel(Parcel source) {
            return new PushEngagement(source);
        }

        @Override
        public PushEngagement[] newArray(int size) {
            return new PushEngagement[size];
        }
    };

    public PushEngagement() {
    }

    /**
     * Adding or reordering a field needs the same change in writeToParcel. Otherwise strings end
     * up in the wrong fields, for example label receiving the action.
     */
    public PushEngagement(Parcel source) {
        engagementId = source.readString();
        action = source.readString();
        label = source.readString();
        data = source.readString();
        value = source.readString();
    }

    public String getEngagementId() {
        return engagementId;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return value;
    }

    public void setEngagementId(String engagementId) {
        this.engagementId = engagementId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Fields are joined with " | ", so an unset field prints as null in its place.
        return "PIOE " + engagementId + " | " + action + " | "
                + label + " | " + data + " | " + value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(engagementId);
        dest.writeString(action);
        dest.writeString(label);
        dest.writeString(data);
        dest.writeString(value);
    }

}
