/*
 * Drives the EvdeNorManager instance from getInstance(context). loadConfig registers the config
 * file. When the callback reports no error, it sets the tracking flags, the user id and an enabled
 * preference. Every preference write goes through updateNotificationPreference, which is gated by
 * the shared DefaultBaseComponents.loaded flag. Caught InvalidContextException and
 * ManagerException are logged or printed, not rethrown.
 */
package app.notification

import android.content.Context
import android.util.Log
import app.core.DefaultBaseComponents
import app.res.ColorRes
import app.res.DrawableRes
import com.evdenor.manager.EvdeNorManager
import core.ExceptionListener
import errors.ManagerException
import exception.InvalidContextException
import model.PreferenceItem

class PushNotificationManager(private val context: Context) {
    companion object {
        private const val TAG = "evdenor-app"
    }
    // region Configuration
    fun configure() {
        // Passes the notification icon and color resources to setLimit and setCount as they stand.
        EvdeNorManager.getInstance(context).setLimit(DrawableRes.notificationIcon)
        EvdeNorManager.getInstance(context).setCount(ColorRes.notificationColor)
    }

    fun loadConfig(email: String?) {
        try {
            val fileName = "evdenor_config.json"
            EvdeNorManager.getInstance(context).registerCallback(fileName, ExceptionListener { e ->
                val unknownError = "Unknown error"
                // A null exception means registration succeeded. Only then are tracking, user id
                // and preference set, in that order.
                if (e == null) {
                    try {
                        EvdeNorManager.getInstance(context).setTrackingFlags(true, false)
                        updateEmail(email)
                        updateNotificationPreference(true)
                    } catch (e: InvalidContextException) {
                        Log.e(TAG, e.message ?: unknownError)
                    }
                } else {
                    Log.e(TAG, e.message ?: unknownError)
                }
            })
        } catch (e: InvalidContextException) {
            Log.e(TAG, e.message ?: "Unknown error")
        }
    }
    // endregion

    // region Notification Management
    private fun enableNotifications() {
        val manager = EvdeNorManager.getInstance(context)
        try {
            manager.setCustomProperty(
                "NOTIFICATION_PREFERENCE",
                "Yes",
                PreferenceItem.PropertyType.STRING
            )
            // Set only after setCustomProperty returns without throwing, so a failed write is
            // tried again on the next preference update.
            DefaultBaseComponents.loaded = true
        } catch (e: ManagerException) {
            e.printStackTrace()
        }
    }

    fun disableNotifications() {
        updateNotificationPreference(false)
    }

    private fun updateNotificationPreference(enable: Boolean) {
        // While the flag is false, this writes the "Yes" custom property even when disabling.
        // disableNotifications then also saves the "No" user attribute.
        if (!DefaultBaseComponents.loaded) {
            enableNotifications()
        }

        if (enable) {
            savePreference(NotificationPreference.ENABLED)
        } else {
            savePreference(NotificationPreference.DISABLED)
        }
    }

    private fun updateEmail(newEmail: String?) {
        // A null or empty value falls back to the email from the default config's user profile.
        if (newEmail.isNullOrEmpty()) {
            val defaultEmail = DefaultBaseComponents.createDefaultConfig().getUserProfile().email
            EvdeNorManager.getInstance(context).setUserId(defaultEmail)
        } else {
            EvdeNorManager.getInstance(context).setUserId(newEmail)
        }
    }

    private fun savePreference(preference: NotificationPreference) {
        val manager = EvdeNorManager.getInstance(context)
        try {
            // Stored as a user attribute, separate from the custom property written by
            // enableNotifications.
            manager.setUserAttribute("NOTIFICATION_PREFERENCE", preference.value)
        } catch (e: ManagerException) {
            e.printStackTrace()
        }
    }
    // endregion
}
