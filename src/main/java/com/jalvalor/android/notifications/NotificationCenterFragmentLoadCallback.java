/*
 * Stops the list's refresh spinner when a load ends, on success or error alike. Nothing happens if
 * the fragment has no activity or the activity is finishing. Otherwise runOnUiThread moves the
 * change to the main thread, whichever thread calls back.
 */
package com.jalvalor.android.notifications;

import android.app.Activity;

import app.core.NotificationsHelper;

class NotificationCenterFragmentLoadCallback implements NotificationsHelper.RequestCallback {
    final NotificationCenterFragment fragment;

    NotificationCenterFragmentLoadCallback(NotificationCenterFragment fragment) {
        this.fragment = fragment;
    }

    private void stopRefreshing() {
        fragment.swipeRefresh.setRefreshing(false);
    }

    private void onLoadFinished() {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(this::stopRefreshing);
    }

    @Override
    public void onError(String error) {
        onLoadFinished();
    }

    @Override
    public void onSuccess() {
        onLoadFinished();
    }
}
