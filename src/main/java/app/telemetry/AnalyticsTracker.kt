package app.telemetry

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.core.SettingsHelper
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Analytics tracker.
 */
class AnalyticsTracker(val context: Context) {

    // Firebase Analytics instance.
    private val analytics: FirebaseAnalytics by lazy {
        // The Firebase instance is fetched on first use, not at construction.
        FirebaseAnalytics.getInstance(context)
    }

    // Request code used when we attempt to resolve Play Services errors.
    private val PLAY_SERVICES_REQUEST_CODE = 9000

    /**
     * Check if Play Services is available.
     * If not, tries to resolve.
     */
    private fun checkPlayServices(activity: Activity): Boolean {
        // Check if play services is available.
        val apiAvailability = GoogleApiAvailability.getInstance()
        val status = apiAvailability.isGooglePlayServicesAvailable(context)
        // Any nonzero status counts as unavailable and returns false. A dialog is shown only for
        // resolvable statuses, and only if one is returned.
        if (status != 0) {
            // If not, check if this is a resolvable exception.
            if (apiAvailability.isUserResolvableError(status)) {
                val dialog = apiAvailability.getErrorDialog(activity, status, PLAY_SERVICES_REQUEST_CODE)
                dialog?.show()
            }
            return false
        }
        return true
    }

    /**
     * Initialise the analytics tracker.
     */
    fun initAnalytics(activity: Activity) {
        // The stored analytics preference is applied only when the check passes. Otherwise
        // Firebase keeps its current collection setting.
        if (checkPlayServices(activity)) {
            this.setCollectionEnabled(SettingsHelper.getInstance().isAnalyticsEnabled())
        }
    }

    /**
     * Log analytics event to Firebase.
     * @param screenName name of the screen
     * @param bundle bundle
     */
    fun logEvent(screenName: String, bundle: Bundle) {
        analytics.logEvent(screenName, bundle)
    }

    /**
     * Enable/disable collection of analytics information.
     * @param enabled true if collection is enabled, false otherwise
     */
    fun setCollectionEnabled(enabled: Boolean) {
        analytics.setAnalyticsCollectionEnabled(enabled)
    }
}
