package core;

/**
 * Listener for tracking events.
 */
public interface TrackingListener {

    /**
     * @param engagementId engagement id
     * @param value        event value
     */
    void onEvent(String engagementId, String value);


    /**
     * @param engagementId engagement id
     * @param buttonId     button id
     * @param eventType    event type
     */
    void onEventDetailed(String engagementId, String buttonId, String eventType);


}
