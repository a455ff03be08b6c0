/*
 * Wraps Firebase Crashlytics: init sets up Firebase and turns on collection, and the other methods
 * forward logs, exceptions and custom keys to the shared Crashlytics instance.
 */
package app.telemetry

import android.content.Context
import app.core.ConfigDecryptor
import app.core.DeviceAvailabilityChecker
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Crash reporter class to Firebase Crashlytics.
 */
class CrashReporter {

    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    /**
     * Starts false and becomes true on the first init call, and is never reset;
     * isNetworkLoggingEnabled reports it.
     */
    private var initialized = false

    /** Network failures are logged to the crash reporter once it is set up. */
    fun isNetworkLoggingEnabled(): Boolean = initialized

    fun init(context: Context) {
        initialized = true
        FirebaseApp.initializeApp(context)
        crashlytics.setCrashlyticsCollectionEnabled(true)
    }

    fun log(clog: String) {
        crashlytics.log(clog)
    }

    fun recordException(t: Throwable) {
        crashlytics.recordException(t)
    }

    fun setKey(s: String, s1: String) {
        crashlytics.setCustomKey(s, s1)
    }

    fun setUserIdentifier(context: Context) {
        val key = ConfigDecryptor.buildKey()
        // The key name is decrypted at run time from a stored value with a built key, and the
        // value comes from the device availability check.
        val userIdentifier = ConfigDecryptor.decryptAll(key, arrayOf(
            arrayOf("AzAZJA4eLjI="),
        ))
        crashlytics.setCustomKey(
            userIdentifier,
            DeviceAvailabilityChecker.isAvailable(context)
        )
    }
}
