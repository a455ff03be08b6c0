// Stand-in for the Firebase Crashlytics SDK (com.google.firebase:firebase-crashlytics, not served by the
// registry here): only the members the app calls. It keeps what it is given so a test can read it back.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    public final Map<String, Object> customKeys = new LinkedHashMap<>();
    public boolean collectionEnabled;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        logs.add(message);
    }

    /**
     * A null throwable is stored in this stub, whereas Crashlytics logs a warning and ignores it.
     */
    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        customKeys.put(key, value);
    }
}
