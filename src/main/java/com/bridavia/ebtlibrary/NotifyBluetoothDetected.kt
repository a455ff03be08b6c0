/*
 * Runs the optional bluetooth-detected callback; a null callback is silently skipped.
 */
package com.bridavia.ebtlibrary

internal fun notifyBluetoothDetected(
    onBluetoothDetected: (() -> Unit)?,
) {
    onBluetoothDetected?.invoke()
}
