/*
 * Handles taps on a carousel notification's views. It gets the notification handler singleton,
 * readies it, then picks the action from the click_src extra. "nav" turns the carousel, "image"
 * hands the whole intent on, and any other value is ignored.
 */
package com.evdenor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import res.NotificationLayoutIds;

/** Clicks in a carousel notification: the previous/next buttons turn it, an image opens its link. */
public class PIORemoteViewClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHandler handler = NotificationHandler.INSTANCE;
        // init gets the application context, so the handler holds no reference to the short-lived
        // receiver context.
        handler.init(context.getApplicationContext());
        String source = intent.getStringExtra("click_src");
        if ("nav".equals(source)) {
            int navId = intent.getIntExtra("nav_id", 0);
            // A missing notificationId arrives as -1. A missing nav_id reads as 0, which matches
            // neither button id, so next and previous are both false.
            handler.updateCarouselImage(context, intent.getIntExtra("notificationId", -1),
                    navId == NotificationLayoutIds.navNext, navId == NotificationLayoutIds.navPrevious);
        } else if ("image".equals(source)) {
            handler.handleIntentClick(context, intent);
        }
    }
}
