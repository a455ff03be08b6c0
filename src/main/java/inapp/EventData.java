/*
 * Plain holder of one in-app trigger rule, with a setter and a getter per field; every field
 * starts null and stays null until set.
 */
package inapp;

/** An event-triggered in-app message rule: event name, window and the action to run. */
public class EventData {
    private String eventType;
    private String actionUri;
    /**
     * Start and expiry are kept as the strings given, so parsing and comparing the window fall to
     * whoever reads them.
     */
    private String startTs;
    private String expiryTs;
    private String notifId;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getActionUri() {
        return actionUri;
    }

    public void setActionUri(String actionUri) {
        this.actionUri = actionUri;
    }

    public String getStartTs() {
        return startTs;
    }

    public void setStartTs(String startTs) {
        this.startTs = startTs;
    }

    public String getExpiryTs() {
        return expiryTs;
    }

    public void setExpiryTs(String expiryTs) {
        this.expiryTs = expiryTs;
    }

    public String getNotifId() {
        return notifId;
    }

    public void setNotifId(String notifId) {
        this.notifId = notifId;
    }
}
