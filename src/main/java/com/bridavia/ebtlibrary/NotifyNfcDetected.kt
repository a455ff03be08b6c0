/*
 * Invokes the NFC-detected callback, which unlike the bluetooth ones is required.
 */
package com.bridavia.ebtlibrary

internal fun notifyNfcDetected(
    onNfcDetected: () -> Unit,
) {
    onNfcDetected.invoke()
}
