/*
 * Supplies the device's last known location from the fused location client, returning null when
 * location permission is missing or the lookup fails.
 */
package com.bridavia.ebtlibrary.data.provider.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.bridavia.ebtlibrary.util.PermissionHelper
import com.google.android.gms.location.LocationServices
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class DefaultLocationProvider(
    context: Context,
    private val permissionHelper: PermissionHelper
) : LocationProvider {

    private val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * The permission check runs before the client is touched, which is why the missing-permission
     * lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    override suspend fun getCurrentLocation(): Location? =
        if (permissionHelper.isLocationPermissionGranted()) {
            suspendCoroutine { cont ->
                fusedLocationProviderClient.lastLocation.addOnCompleteListener {
                    // A failed task resumes the coroutine with null rather than with an exception.
                    cont.resume(if (it.isSuccessful) it.result else null)
                }
            }
        } else null

}
