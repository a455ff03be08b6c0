/*
 * Stores the current user ID in local storage and supplies it as the "usr" parameter for event and
 * register requests. Changing or clearing the user resets the message timestamps, replaces the
 * stored messages and fetches new ones unless fetching is rate limited. init must be called first;
 * until then the getters return null and the setters store nothing.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import core.EventType;
import core.RequestParamsProvider;

enum UserInfo implements RequestParamsProvider {
    INSTANCE;

    private LocalStorage preferenceStore;
    private MessageCenterManager identityTracker;

    public void init(Context context) {
        preferenceStore = new LocalStorage(context);
        identityTracker = MessageCenterManager.getInstance(context);
    }

    public String getUserId() {
        // Returns null before init.
        return preferenceStore != null ? preferenceStore.getString("user_id") : null;
    }

    public String getVerifiedUserId() {
        return preferenceStore != null ? preferenceStore.getString("pio_verified_user_id") : null;
    }

    public void setUserId(String userId) {
        // A null or empty ID is treated as signing out and clears the stored user instead.
        if (TextUtils.isEmpty(userId)) {
            clearUserId();
            return;
        }

        if (preferenceStore != null) {
            preferenceStore.putString("user_id", userId);
        }

        if (identityTracker != null) {
            // Timestamps are reset and old messages removed before fetching, so messages belonging
            // to the previous user are not mixed with the new ones.
            identityTracker.resetTimestamps();
            identityTracker.clearMessages();

            if (!identityTracker.isRateLimited()) {
                identityTracker.fetchMessages();
            }
        }
    }

    public void clearUserId() {
        if (identityTracker != null) {
            identityTracker.resetTimestamps();

            // The outgoing user ID is read before it is set to null below, so that user's messages
            // can be deleted; reversing these steps would pass null instead.
            String userId = getUserId();
            identityTracker.deleteMessagesForUser(userId);

            if (!identityTracker.isRateLimited()) {
                identityTracker.fetchMessages();
            }
        }

        if (preferenceStore != null) {
            // Storing null removes the user, so later requests carry a null "usr" value.
            preferenceStore.putString("user_id", null);
        }
    }

    /**
     * Helper method to build the required context params for register calls
     *
     * @return {@link Map}
     */
    private Map<String, String> buildRegisterContext() {
        Map<String, String> registerMap = new HashMap<>();
        // userId
        registerMap.put("usr", getUserId());
        return registerMap;
    }

    /**
     * Helper method to build the required context params for event calls
     *
     * @return {@link Map}
     */
    private Map<String, String> buildEventContext() {
        Map<String, String> eventMap = new HashMap<>();
        // userId
        eventMap.put("usr", getUserId());
        return eventMap;
    }

    @Override
    public Map<String, String> buildParams(EventType type) {
        // Only EVENT and REGISTER produce parameters; any other type, such as CRASH_REPORT,
        // returns null, which a caller like collectContext skips.
        switch (type) {
            case EVENT:
                return buildEventContext();
            case REGISTER:
                return buildRegisterContext();
            default:
                break;
        }
        return null;
    }
}
