/*
 * Carries one in-app message between components as a Parcelable. writeToParcel writes the type
 * name, html, url text and action as four strings, and the Parcel constructor reads them back in
 * that same order. When the message is built in code, setters fill it; the public no-argument
 * constructor leaves every field null.
 */
package inapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;

/** An in-app message to show: its type, its HTML or url, and the event that triggered it. */
public class MessageAction implements Parcelable {
    private InAppMessageType type;
    private String html;
    private URL url;
    private String action;

    public MessageAction() {
    }

    protected MessageAction(Parcel in) {
        String typeName = in.readString();
        // The enum travels by name, so valueOf throws IllegalArgumentException if the reading side
        // lacks that constant; a null type stays null.
        type = typeName == null ? null : InAppMessageType.valueOf(typeName);
        html = in.readString();
        String urlText = in.readString();
        // A url text that no longer parses becomes null instead of failing the whole read.
        try {
            url = urlText == null ? null : new URL(urlText);
        } catch (MalformedURLException e) {
            url = null;
        }
        action = in.readString();
    }

    public static final Creator<MessageAction> CREATOR = new Creator<MessageAction>() {
        @Override
        public MessageAction createFromParcel(Parcel in) {
            return new MessageAction(in);
        }

        @Override
        public MessageAction[] newArray(int size) {
            return new MessageAction[size];
        }
    };

    public InAppMessageType getType() {
        return type;
    }

    public void setType(InAppMessageType type) {
        this.type = type;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type == null ? null : type.name());
        dest.writeString(html);
        dest.writeString(url == null ? null : url.toString());
        dest.writeString(action);
    }
}
