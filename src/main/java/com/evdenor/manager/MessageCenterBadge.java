/*
 * Keeps the message-center badge count, saves it in preferences and pushes it to the launcher icon
 * through BadgeUpdater. The icon is updated either directly or after a badge request answers.
 * updateBadgeCount records the count in a field first, and onSuccess and onFailure later apply
 * that field, so the latest count wins. A lazily created singleton keeps the first context it
 * receives.
 */
package com.evdenor.manager;

import android.content.Context;

import badge.BadgeUpdater;

import core.LinkRequestListener;
import core.PushLogger;
import core.MessageCenterBadgeRequest;

import util.ExceptionUtils;

class MessageCenterBadge implements LinkRequestListener {
    private static MessageCenterBadge instance;

    private MessageCenterBadgeRequest badgeProvider;
    private Context context;
    private PreferenceStore preferences;
    private int badgeCount;
    /**
     * Set only when a request is sent and not cleared here. After one request, every later failure
     * callback also applies the stored count.
     */
    private boolean badgeUpdatePending;

    private MessageCenterBadge(final Context context) {
        this.context = context;
        preferences = new PreferenceStore(context);
        badgeProvider = new MessageCenterBadgeRequest();
        badgeProvider.init(this.context);
        badgeProvider.setListener(this);
    }

    public static MessageCenterBadge getInstance(final Context context) {
        if (instance == null) {
            instance = new MessageCenterBadge(context);
        }
        return instance;
    }

    public boolean isBadgingEnabled() {
        // Defaults to true when the preference was never written.
        return preferences.getBoolean("messageCenterBadgingEnabled",
                true);
    }

    public void updateBadgeCount(int messageCount, boolean performGeoUpdate) {
       final boolean isBadgeEnabled = isBadgingEnabled();
       MessageCenterManager.getInstance(context).isMessageCenterEnabled();
       badgeCount = messageCount;

        if (isBadgeEnabled) {
            PushLogger.verbose("PIOBM sBC"
                                    + isBadgeEnabled
                                    + performGeoUpdate);
            preferences.putInt("msg_center_badge_count",
                     messageCount);
            // With performGeoUpdate set, the icon is not touched now. badgeProvider is asked
            // first, and the icon changes from onSuccess, or from onFailure once the pending flag
            // is set.
            if (performGeoUpdate) {
                badgeUpdatePending = true;
                badgeProvider.requestBadgeCount(messageCount);
            } else {
                setAppIconBadge(messageCount);
            }
        } else {
            PushLogger.verbose("Please enable message center badging "
                                    + "by using setIsMessageCenterBadgingEnabled() API");
        }
    }

    @Override
    public void onSuccess(String errorMessage) {
        setAppIconBadge(badgeCount);
    }

    @Override
    public void onFailure(String errorMessage) {
        if(badgeUpdatePending) {
            setAppIconBadge(badgeCount);
        }
    }

    public void setAppIconBadge(int messageCount) {
        PushLogger.verbose("PIOBM SBOAI" + messageCount);

        // Any exception from BadgeUpdater is logged and swallowed, so badge errors never reach the
        // caller.
        try {
            BadgeUpdater.update(context, messageCount);
        } catch (Exception e) {
            PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOBM sBOAI error :")));
        }
    }
}
