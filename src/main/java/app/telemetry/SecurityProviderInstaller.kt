/*
 * Updates the device's security provider through Google Play services; installIfNeeded runs
 * synchronously, and its repairable or not-available exceptions pass straight to the caller.
 */
package app.telemetry

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller

class SecurityProviderInstaller(private val context: Context) {

    @Throws(GooglePlayServicesRepairableException::class, GooglePlayServicesNotAvailableException::class)
    fun installProvider() {
        ProviderInstaller.installIfNeeded(context)
    }
}
