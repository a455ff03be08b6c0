/*
 * Declares the device-facing operations: Bluetooth discovery and disconnect, reading device info,
 * sending update commands, starting and stopping NFC, and setters for callbacks fired on Bluetooth
 * and NFC detected, lost or inactive events.
 */
package com.bridavia.ebtlibrary.data.bluetooth

import androidx.appcompat.app.AppCompatActivity
import com.bridavia.ebtlibrary.exception.BridaviaException
import com.bridavia.ebtlibrary.model.BluetoothCommand
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.Protocol
import com.bridavia.ebtlibrary.model.UpdateProgress
import com.bridavia.ebtlibrary.model.VerifyData

interface EbtManager {
    fun disconnectBluetooth()

    /**
     * Takes a DiscoveredEbt, such as one delivered to startEbtDiscovery's onNext, and suspends
     * until VerifyData is returned.
     */
    suspend fun getEbtInfo(
        protocol: Protocol,
        discoveredEbt: DiscoveredEbt
    ): VerifyData

    fun isNfcAvailable(): Boolean

    fun isNfcSupported(): Boolean

    fun setBluetoothDetectedCallback(callback: () -> Unit)

    fun setBluetoothInactiveCallback(callback: () -> Unit)

    fun setBluetoothLostCallback(callback: () -> Unit)

    fun setNfcDetectedCallback(callback: () -> Unit)

    fun setNfcLostCallback(callback: () -> Unit)

    /**
     * Declared to throw BridaviaException; later failures go to onError and discovered devices
     * arrive as lists.
     */
    @Throws(BridaviaException::class)
    fun startEbtDiscovery(
        protocol: Protocol,
        timeout: Long?,
        onNext: (List<DiscoveredEbt>) -> Unit,
        onError: (exception: Exception) -> Unit
    ): Boolean

    fun startNfc(activity: AppCompatActivity): Boolean

    fun stopEbtDiscovery(): Boolean

    fun stopNfc(activity: AppCompatActivity): Boolean

    fun stopNfcLostCallback()

    /**
     * Each progress report pairs an UpdateProgress with the elapsed seconds as a Float; the call
     * returns VerifyData after the commands.
     */
    suspend fun updateEbt(
        commands: List<BluetoothCommand>,
        onUpdateProgress: (updateProgress: UpdateProgress, totalElapsedSeconds: Float) -> Unit
    ): VerifyData
}
