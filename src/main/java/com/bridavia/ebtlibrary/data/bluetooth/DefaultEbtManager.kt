/*
 * Coordinates EBT devices over Bluetooth and NFC for the EbtManager interface. Scanner results are
 * copied into discoveredEbtList before they are passed on. getEbtInfo builds a fresh
 * BluetoothCommandExecutor for the chosen device, connects it and runs the protocol's information
 * commands, suspending until a VerifyData or an error arrives. updateEbt reuses that executor, so
 * getEbtInfo must have created it first. NFC reader mode polls the tag's connection on a timer,
 * and a lost tag cancels polling and drops the Bluetooth link, while host callbacks stored in
 * fields report detection, loss and inactivity.
 */
package com.bridavia.ebtlibrary.data.bluetooth

import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcA
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bridavia.ebtframework.util.countOfReadCommands
import com.bridavia.ebtframework.util.countOfWriteCommands
import com.bridavia.ebtframework.util.delaysExceptFinalDelayInMs
import com.bridavia.ebtframework.util.ext.safeLaunch
import com.bridavia.ebtframework.util.finalDelayInMs
import com.bridavia.ebtframework.util.timeForCommandsInMs
import com.bridavia.ebtlibrary.exception.BridaviaException
import com.bridavia.ebtlibrary.model.BluetoothCommand
import com.bridavia.ebtlibrary.model.Protocol
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.UpdateProgress
import com.bridavia.ebtlibrary.model.VerifyData
import com.bridavia.ebtlibrary.util.PermissionHelper
import com.bridavia.ebtlibrary.util.extensions.launchPeriodicAsync
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * defaultDispatcher runs both NFC jobs, the periodic tag check and the one-shot fallback check.
 */
class DefaultEbtManager(
    private val context: Context,
    private val ebtBluetoothScanner: EbtBluetoothScanner,
    private val permissionHelper: PermissionHelper,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : EbtManager {

    /**
     * Holds the periodic tag check; startTagJob overwrites it on each call.
     */
    private var tagJob: Job? = null
    private var discoveredEbtList = listOf<DiscoveredEbt>()
    /**
     * Null on devices without NFC hardware; isNfcSupported, isNfcAvailable, startNfc and stopNfc
     * all branch on that.
     */
    private var nfcAdapter = NfcAdapter.getDefaultAdapter(context)
    /**
     * The five callbacks default to no-ops, so events that fire before a setter is called do
     * nothing.
     */
    private var onNfcDetected: () -> Unit = {}
    private var onNfcLost: () -> Unit = {}
    private var onBluetoothDetected: () -> Unit = {}
    private var onBluetoothLost: () -> Unit = {}
    private var onBluetoothInactive: () -> Unit = {}

//region Bluetooth discovery  functions
    @Throws(BridaviaException::class)
    override fun startEbtDiscovery(
        protocol: Protocol,
        timeout: Long?,
        onNext: (List<DiscoveredEbt>) -> Unit,
        onError: (Exception) -> Unit
    ): Boolean {

        // Wraps onNext so the latest device list is kept in discoveredEbtList before the caller
        // sees it.
        val interceptingCallback: (List<DiscoveredEbt>) -> Unit = { foundDevices: List<DiscoveredEbt> ->

            discoveredEbtList = foundDevices.toList()
            onNext(discoveredEbtList)
        }
        // Any open Bluetooth connection is closed before a new scan starts.
        bluetoothCommandExecutor?.disconnect()
        return ebtBluetoothScanner.start(protocol, timeout, interceptingCallback, onError)
    }

    override fun stopEbtDiscovery(): Boolean {
        return ebtBluetoothScanner.stop()
    }
//endregion

//region Bluetooth executor functions
    private var bluetoothCommandExecutor: BluetoothCommandExecutor? = null

    override fun disconnectBluetooth() {
        bluetoothCommandExecutor?.disconnect()
    }

    override suspend fun getEbtInfo(
        protocol: Protocol,
        discoveredEbt: DiscoveredEbt,
    ) = suspendCoroutine<VerifyData> { continuation ->

        // Disconnect from any existing connection first
        bluetoothCommandExecutor?.disconnect()

        // The device type of the discovered EBT selects its connection description; if none
        // matches, the coroutine resumes with an IllegalStateException.
        val connectionProtocolDescription =
            protocol.devices.firstOrNull { it.description.deviceType == discoveredEbt.protocolDescription.deviceType }

        if (connectionProtocolDescription != null) {

            val bluetoothCommandList =
                protocol.deviceInformationList.firstOrNull { it.deviceType == discoveredEbt.protocolDescription.deviceType }

            if (bluetoothCommandList != null) {

                // Replaces the previous executor reference; that executor was already disconnected
                // at the start of this call.
                bluetoothCommandExecutor = BluetoothCommandExecutor(
                    context, discoveredEbt, connectionProtocolDescription, permissionHelper
                )

                // Used if connection triggers an exception
                var exceptionThrown = false

                // Connection failures come back through errorCallback, which fires onBluetoothLost
                // and resumes with the exception; onBluetoothDetected fires only when connect
                // returns true.
                if (bluetoothCommandExecutor?.connect(
                        errorCallback = { exception ->

                            if (continuation.context.isActive) {
                                this.onBluetoothLost()
                                continuation.resumeWithException(exception)
                                exceptionThrown = true
                            }
                        }
                    ) == true) {
                    this.onBluetoothDetected()
                }

                // Skips command execution once the error callback has resumed the continuation;
                // this check only sees errors reported before connect returns.
                if (exceptionThrown) return@suspendCoroutine

                // Exactly one of the two callbacks is expected to resume; the isActive guard drops
                // results that arrive after the caller's coroutine is cancelled.
                bluetoothCommandExecutor?.execute(
                    commands = bluetoothCommandList.commands,
                    verifyDataCallback = { result ->
                        if (continuation.context.isActive) continuation.resume(result)
                    },
                    errorCallback = { exception ->
                        if (continuation.context.isActive) {
                            this.onBluetoothLost()
                            bluetoothCommandExecutor?.disconnect()
                            continuation.resumeWithException(exception)
                        }
                    }
                )
            } else continuation.resumeWithException(IllegalStateException("No information commands for this EBT device type."))
        } else continuation.resumeWithException(IllegalStateException("No connection description for this EBT device type."))
    }

    override suspend fun updateEbt(
        commands: List<BluetoothCommand>,
        onUpdateProgress: (UpdateProgress, delayMs: Float) -> Unit
    ) = suspendCoroutine<VerifyData> { continuation ->

        if (bluetoothCommandExecutor != null) {

            // Progress meter logic
            countOfWriteCommands = commands.count { it.characteristic == "tx" }.toLong()
            // Progress estimate allows 15 ms per "tx" write and 10 ms per "rx" read, plus every
            // delay except the last. For example, 4 writes, 2 reads and delays summing to 300 ms
            // with a final 200 ms give 60 + 20 + 100 = 180 ms.
            val write15 = 15L * countOfWriteCommands.toLong()
            countOfReadCommands = commands.count { it.characteristic == "rx" }.toLong()
            val read10 = 10L * countOfReadCommands.toLong()
            // Uses the last command's delay, or 0 when the list is empty or that delay is null.
            finalDelayInMs = commands.lastOrNull()?.delay?.toLong() ?: 0L
            delaysExceptFinalDelayInMs = commands.sumOf { it.delay ?: 0 } - finalDelayInMs
            timeForCommandsInMs = write15 + read10 + delaysExceptFinalDelayInMs
            timber.log.Timber.d("Progress bar, write: $countOfWriteCommands (${write15}ms) - read: $countOfReadCommands (${read10}ms) - finalDelayInMs: ${finalDelayInMs}ms - delaysExceptFinalDelayInMs: ${delaysExceptFinalDelayInMs}ms - timeForCommandsInMs: ${timeForCommandsInMs}ms")

            // Runs on the executor created by getEbtInfo and forwards onUpdateProgress to it for
            // progress reports.
            bluetoothCommandExecutor?.execute(
                commands = commands,
                verifyDataCallback = { result ->
                    if (continuation.context.isActive) {
                        // On success the link is closed, and onBluetoothInactive fires only if
                        // disconnect reports that it closed something.
                        if (bluetoothCommandExecutor?.disconnect() == true) {
                            this.onBluetoothInactive()
                        }
                        continuation.resume(result)
                    }
                },
                errorCallback = { exception ->
                    if (continuation.context.isActive) {
                        // Same failure handling as in getEbtInfo: report the loss, disconnect,
                        // then resume with the exception.
                        this.onBluetoothLost()
                        bluetoothCommandExecutor?.disconnect()
                        continuation.resumeWithException(exception)
                    }
                },
                onUpdateProgress
            )
        } else throw IllegalStateException("You must first get EBT info before updating.")
    }
//endregion

//region NFC functions
    private var fallbackTagJob: Job? = null
    /**
     * Set once a periodic check has seen the tag connected, so the finally block can cancel the
     * pending fallback job.
     */
    private var tagJobIsRepeating = false

    private fun startTagJob(nfcATag: NfcA) {

        // Checks the tag every 500 ms. A disconnected tag, or any exception from isConnected,
        // counts as a lost tag.
        tagJob = CoroutineScope(defaultDispatcher).launchPeriodicAsync(500) {
            try {
                if (nfcATag.isConnected) {
                    if (!tagJobIsRepeating) tagJobIsRepeating = true
                } else nfcLost()
            } catch (e: Exception) {
                nfcLost()
            } finally {
                // After the first confirmed tick the fallback job is no longer needed. It is
                // cancelled and the flag cleared, and later ticks set the flag again but find no
                // active fallback.
                if (tagJobIsRepeating && fallbackTagJob?.isActive == true) {
                    fallbackTagJob?.cancel()
                    tagJobIsRepeating = false
                }
            }
        }
    }

    /**
     * Tears down everything tied to the tag: fires onNfcLost, stops polling, stops the executor's
     * timeout, disconnects Bluetooth and cancels the fallback job.
     */
    private fun nfcLost() {

        this.onNfcLost()
        tagJob?.cancel()
        bluetoothCommandExecutor?.stopTimeout()
        bluetoothCommandExecutor?.disconnect()
        fallbackTagJob?.cancel()
        tagJobIsRepeating = false
    }

    override fun isNfcAvailable(): Boolean {
        // False both when there is no adapter and when NFC is switched off.
        return nfcAdapter?.isEnabled == true
    }

    override fun isNfcSupported(): Boolean {
        return nfcAdapter != null
    }

    /**
     * Returns true only when an adapter exists and reader mode was requested.
     */
    override fun startNfc(activity: AppCompatActivity): Boolean {

        // Stops polling for any earlier tag before reader mode is re-enabled.
        tagJob?.cancel()

        return nfcAdapter?.let { nfcAdapter ->
            nfcAdapter.enableReaderMode(
                activity,
                { tag: Tag ->

                    onNfcDetected()

                    // Each new tag discovery cancels both jobs left from the previous tag before
                    // tracking this one.
                    tagJob?.cancel()
                    fallbackTagJob?.cancel()

                    tagJobIsRepeating = false
                    val nfcTag = NfcA.get(tag)
                    try {
                        // A tag that cannot be connected is handled as lost right away, and no
                        // polling starts.
                        nfcTag.connect()
                    } catch (e: Exception) {
                        nfcLost()
                        return@enableReaderMode
                    }

                    startTagJob(nfcTag)

                    // Fallback tag job re-checks the tag after a second and restarts the tag job if still connected
                    fallbackTagJob?.cancel()
                    // After 1000 ms the tag is checked again. If it is still connected,
                    // startTagJob is called again, and if not, or if the check throws, the tag is
                    // treated as lost.
                    fallbackTagJob = CoroutineScope(defaultDispatcher).safeLaunch {

                        delay(1000)

                        try {
                            if (!nfcTag.isConnected) nfcLost() else startTagJob(nfcTag)
                        } catch (e: Exception) {
                            nfcLost()
                        }
                    }
                },
                NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or
                    NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V or
                    NfcAdapter.FLAG_READER_NFC_BARCODE,
                Bundle.EMPTY
            )
            true
        } ?: false
    }

    /**
     * Only turns off reader mode; the polling and fallback jobs are left as they are.
     */
    override fun stopNfc(activity: AppCompatActivity): Boolean {

        return nfcAdapter?.let { nfcAdapter ->
            nfcAdapter.disableReaderMode(activity)
            true
        } ?: false
    }

    override fun stopNfcLostCallback() {
        // Cancels only the periodic check, so onNfcLost no longer fires from polling; the fallback
        // job can still report a loss.
        tagJob?.cancel()
    }
//endregion

//region Callback setters
    override fun setNfcDetectedCallback(onNfcDetected: () -> Unit) {
        // Each setter replaces the previously stored callback; only one handler per event is kept.
        this.onNfcDetected = onNfcDetected
    }

    override fun setNfcLostCallback(onNfcLost: () -> Unit) {
        this.onNfcLost = onNfcLost
    }

    override fun setBluetoothDetectedCallback(onBluetoothDetected: () -> Unit) {
        this.onBluetoothDetected = onBluetoothDetected
    }

    override fun setBluetoothLostCallback(onBluetoothLost: () -> Unit) {
        this.onBluetoothLost = onBluetoothLost
    }

    override fun setBluetoothInactiveCallback(onBluetoothInactive: () -> Unit) {
        this.onBluetoothInactive = onBluetoothInactive
    }
//endregion
}
