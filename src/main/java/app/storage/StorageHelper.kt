/*
 * Checks the fine-location permission first, then looks for the first enabled provider, GPS before
 * network. Each failure is reported through its own callback. The fix arrives on the main looper,
 * and the listener then removes itself, so each fetchLocation gives at most one
 * onLocationReceived. Only one request is live at a time, because a new fetch first removes the
 * previous listener.
 */
package app.storage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import location.LocationCallback

/**
 * Despite its name, the app's one-shot location helper (BaseComponents.getStorageHelper): it asks
 * the platform LocationManager for a single fix.
 */
class StorageHelper(context: Context) {
    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: LocationListener? = null

    fun fetchLocation(callback: LocationCallback) {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionDenied()
            return
        }
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { locationManager.isProviderEnabled(it) }
        if (provider == null) {
            callback.onLocationUnavailable()
            return
        }
        stopLocationUpdates()
        val oneShot = LocationListener { location ->
            stopLocationUpdates()
            callback.onLocationReceived(location)
        }
        listener = oneShot
        // minTime 0 and minDistance 0 accept the first update at once; the listener's own removal
        // stops any later ones.
        locationManager.requestLocationUpdates(provider, 0L, 0f, oneShot, Looper.getMainLooper())
    }

    fun stopLocationUpdates() {
        listener?.let { locationManager.removeUpdates(it) }
        listener = null
    }
}
