package com.bridavia.ebtlibrary

import androidx.appcompat.app.AppCompatActivity
import com.bridavia.ebtlibrary.model.DiscoveredEbt

/**
 * Restart the EBT discovery: invokes [onNfcLost], stops the running discovery and starts a new one
 * with the same callbacks.
 */
internal fun BridaviaEbtLibrary.restartEbtDiscovery(
    activity: AppCompatActivity,
    onNext: (List<DiscoveredEbt>) -> Unit,
    onNfcDetected: () -> Unit,
    onError: (Exception) -> Unit,
    timeout: Long?,
    onNfcLost: (() -> Unit)?,
    onBluetoothDetected: (() -> Unit)?,
    onBluetoothLost: (() -> Unit)?,
    onBluetoothInactive: (() -> Unit)?,
) {
    // Runs before stopping, so the listener hears of the lost NFC even if stopEbtDiscovery throws.
    onNfcLost?.invoke()
    stopEbtDiscovery()
    // The original timeout carries over; a null timeout stays null.
    startEbtDiscovery(
        activity,
        onNext,
        onNfcDetected,
        onError,
        timeout,
        onNfcLost,
        onBluetoothDetected,
        onBluetoothLost,
        onBluetoothInactive,
    )
}
