/*
 * Reports whether runtime permissions are granted for the supplied Context: the Bluetooth check
 * needs both BLUETOOTH_SCAN and BLUETOOTH_CONNECT, the location check only ACCESS_FINE_LOCATION.
 */
package com.bridavia.ebtlibrary.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionHelper(private val context: Context) {

    fun isBluetoothPermissionGranted(): Boolean {
        // Short-circuits: if scan is denied, connect is not queried; the result is true only when
        // both are granted.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.BLUETOOTH_SCAN
        ) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
}
