/*
 * Plain data holder for an in-app message: an engagement id, start and expiry timestamps kept as
 * unparsed strings, an action Uri and an event type. The engagement id has only a setter and can
 * be read only through toString. toString prints every field, with string values quoted and the
 * Uri unquoted.
 */
package core;

import android.net.Uri;

/**
 * A model class for an in-app message.
 *
 */
public class InAppMessage {
    private String engagementId;
    private String iamStartTs;
    private String iamExpiryTs;
    private Uri iamActionUri;
    private String iamEventType;

    public Uri getIamActionUri() {
        return iamActionUri;
    }

    public String getIamEventType() {
        return iamEventType;
    }

    public String getIamExpiryTs() {
        return iamExpiryTs;
    }

    public String getIamStartTs() {
        return iamStartTs;
    }

    public void setEngagementId(String engagementId) {
        this.engagementId = engagementId;
    }

    public void setIamActionUri(Uri iamActionUri) {
        this.iamActionUri = iamActionUri;
    }

    public void setIamEventType(String iamEventType) {
        this.iamEventType = iamEventType;
    }

    public void setIamExpiryTs(String iamExpiryTs) {
        this.iamExpiryTs = iamExpiryTs;
    }

    public void setIamStartTs(String iamStartTs) {
        this.iamStartTs = iamStartTs;
    }

    /**
     * A field that was never set prints as null inside its quotes, for example
     * engagementID='null'.
     */
    public String toString() {
        return "PIOInAppMessage{"
                + "engagementID='"
                + engagementId + "'"
                + ", iamStartTS='"
                + iamStartTs
                + "'"
                + ", iamExpiryTS='"
                + iamExpiryTs
                + "'"
                + ", iamActionUri="
                + iamActionUri
                + ", iamEventType='"
                + iamEventType
                + "'"
                + "}";
    }

}
