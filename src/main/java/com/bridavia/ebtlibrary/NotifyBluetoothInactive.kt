/*
 * Runs the optional bluetooth-inactive callback, doing nothing when it is null.
 */
package com.bridavia.ebtlibrary

internal fun notifyBluetoothInactive(
    onBluetoothInactive: (() -> Unit)?,
) {
    onBluetoothInactive?.invoke()
}
