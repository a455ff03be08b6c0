/*
 * Device-state checks and a throttle, each independent of the others. The checks return false
 * instead of failing when the service or adapter is missing. The throttle is a closure that keeps
 * its last job between calls.
 */
package com.bridavia.ebtframework.util.helper

import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The framework uses the library's permission checks. */
typealias PermissionHelper = com.bridavia.ebtlibrary.util.PermissionHelper

class BluetoothHelper {
    fun isBluetoothEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // A null context, a missing manager or a missing adapter all read as disabled.
        return manager?.adapter?.isEnabled == true
    }
}

class LocationHelper(private val context: Context) {
    fun isLocationEnabled(): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(manager)
    }
}

/**
 * Returns a function that runs [operation] with the given argument at most once per [skipMs]:
 * calls arriving within the window after a run are dropped.
 */
fun throttleFirst(
    skipMs: Long,
    delegateScope: CoroutineScope,
    operation: (() -> Unit) -> Unit
): (() -> Unit) -> Unit {
    var throttleJob: Job? = null
    return { param ->
        if (throttleJob?.isCompleted != false) {
            throttleJob = delegateScope.launch {
                operation(param)
                delay(skipMs)
            }
        }
    }
}
