// Stand-in for the Firebase Analytics SDK (com.google.firebase:firebase-analytics, not served by the
// registry here): only the members the app calls. It keeps what it is given so a test can read it back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
    }

    private static FirebaseAnalytics instance;

    /** The events logged so far, in order: name and parameters. */
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // The context is not used here; the SDK's getInstance takes it to set up analytics for the
        // app.
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) events.add(new Pair<>(name, params));
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
