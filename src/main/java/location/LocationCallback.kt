/*
 * Has one method per outcome: no location, a location, or a denied permission.
 */
package location

import android.location.Location

/**
 * The outcome of one location fetch by app.storage.StorageHelper.
 */
interface LocationCallback {
    fun onLocationUnavailable()

    fun onLocationReceived(location: Location)

    fun onPermissionDenied()
}
