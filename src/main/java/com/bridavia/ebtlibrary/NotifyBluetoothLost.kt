/*
 * Invokes the bluetooth-lost callback if one was supplied; null is ignored.
 */
package com.bridavia.ebtlibrary

internal fun notifyBluetoothLost(
    onBluetoothLost: (() -> Unit)?,
) {
    onBluetoothLost?.invoke()
}
