/*
 * Runs a scripted list of commands against a BLE device over one GATT service and reports each
 * write and read back as verify lines. connect opens the link, the callback's onInitialized starts
 * handleCommands, and each GATT write, read or notification event advances a shared command queue.
 * Writes go through executeWriteCommand. Read and notified data go through handleReadCommand,
 * which gathers hex into fullResponse and tests it against the head command's abort, jump and
 * proceed patterns. A main-looper timeout is restarted on every GATT event. When the queue drains,
 * the timeout stops, the error callback is cleared and the collected lines go to the verify
 * callback.
 */
package com.bridavia.ebtlibrary.data.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.bridavia.ebtlibrary.exception.BridaviaException
import com.bridavia.ebtlibrary.exception.BluetoothTimeoutException
import com.bridavia.ebtlibrary.model.BluetoothCommand
import com.bridavia.ebtlibrary.model.Characteristic
import com.bridavia.ebtlibrary.model.Device
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.UpdateProgress
import com.bridavia.ebtlibrary.model.VerifyData
import com.bridavia.ebtlibrary.util.Hex
import com.bridavia.ebtlibrary.util.PermissionHelper
import com.bridavia.ebtlibrary.util.matchesAnyOf
import com.bridavia.ebtlibrary.util.toUuid
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class BluetoothCommandExecutor(
    private val context: Context,
    private val discoveredEbt: DiscoveredEbt,
    private val device: Device,
    private val permissionHelper: PermissionHelper
) {

    /**
     * Construction throws BridaviaException when the device has no bluetooth discovery service
     * alias.
     */
    private val serviceName: String =
        device.discovery.bluetooth?.service ?: throw BridaviaException("Device is not bluetooth discoverable.")
    /**
     * first throws if no service carries that alias. This UUID is used for writes only; reads look
     * up the service through the characteristic's own serviceAlias.
     */
    private val serviceUuid: UUID =
        UUID.fromString(device.services.first { it.alias == serviceName }.serviceUuid)
    private var verifyDataCallback: ((VerifyData) -> Unit)? = null
    private var onUpdateProgress: ((UpdateProgress, Float) -> Unit)? = null

    /** Verify data related variables **/
    private var verifyData = arrayListOf<String>()
    /**
     * Hex text from several reads or notifications can add up here until a pattern matches; abort,
     * a jump and proceed each reset it to empty.
     */
    private var fullResponse = ""
    /**
     * Set only by the timeout runnable; handleCommands refuses to dispatch while it is true, until
     * execute resets it.
     */
    private var reachedTimeout = false
    private var errorCallback: ((Throwable) -> Unit)? = null

    /**
     * Each entry is "alias,data,index". Writes are recorded after currentCommandIndex is
     * incremented, so the first write records index 1, while reads record the index before
     * advancing.
     */
    private fun addVerifyData(dataString: String) {
        verifyData.add("${getCurrentCharacteristic().alias},$dataString,$currentCommandIndex")
    }

    private var bluetoothGatt: BluetoothGatt? = null
    private var isInitialised: Boolean = false
    /**
     * Counts the commands advanced so far and drives progress. A jump overwrites it with the jump
     * target index.
     */
    private var currentCommandIndex = 0

    /** Command related variables **/
    private var commandQueue: Queue<BluetoothCommand> = LinkedList()
    /**
     * An untouched copy of the full list, used as the progress denominator, for last-command
     * checks and as the source of jump sublists.
     */
    private val allCommands = mutableListOf<BluetoothCommand>()

    private var timeoutHandler: Handler? = null

    @SuppressLint("MissingPermission")
    private fun executeWriteCommand() {
        // Returns without dispatching, so an already armed timeout will eventually fire.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionHelper.isBluetoothPermissionGranted()) return

        val service = bluetoothGatt?.getService(serviceUuid) ?: return
        val characteristic = service.getCharacteristic(getCurrentCharacteristic().characteristicUuid.toUuid())
        // Only "Wnr" and "W" are accepted; any other property throws.
        when (getCurrentCharacteristic().property) {
            "Wnr" -> characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            "W" -> characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            else -> throw BridaviaException("Received an invalid write property: ${getCurrentCharacteristic().property}")
        }
        val command = commandQueue.peek() ?: return
        currentCommandIndex += 1
        // The index has already advanced here; a command without write text returns and stays at
        // the head of the queue.
        val write = command.write ?: return
        characteristic.value = Hex.getBytes(write)
        val result = bluetoothGatt?.writeCharacteristic(characteristic)
        if (result == true) {
            Timber.d("executeWriteCommand ${command.write}")
            addVerifyData(write.lowercase(Locale.getDefault()))
        } else Timber.d("executeWriteCommand failed")
        commandQueue.poll()
        onUpdateProgress?.invoke(UpdateProgress.SENDING, 5f + ((currentCommandIndex.toFloat() / allCommands.size.toFloat()) * 75f))
        command.delay?.toLong()?.let {
            if (allCommands.last() == command && it > 0)
                onUpdateProgress?.invoke(UpdateProgress.FINAL_DELAY, 100f)
            Timber.d("Delaying write with: ${command.delay}ms")
            // runBlocking suspends the calling thread itself for the full delay.
            runBlocking { delay(it) }
        }
        // After the final write, completion is reported here, since no read follows to finish it.
        if (commandQueue.isEmpty()) {
            stopTimeout()
            errorCallback = null
            verifyDataCallback?.invoke(VerifyData(verifyData))
        }
    }

    /**
     * element() throws when the queue is empty and first throws on an unknown alias, so callers
     * must check hasHandledAllCommands beforehand.
     */
    private fun getCurrentCharacteristic(): Characteristic = device.characteristics.first {
        it.alias == commandQueue.element().characteristic
    }

    private val bluetoothGattCallback: EbtBluetoothGattCallback =
        object : EbtBluetoothGattCallback(serviceUuid, serviceName, device.characteristics, permissionHelper) {

            override fun onInitialized() {
                isInitialised = true
                // If execute has not been called yet, the queue is empty, so only the connect
                // timeout is cancelled and the commands wait for execute.
                if (hasHandledAllCommands()) stopTimeout() else handleCommands()
            }

            override fun onCharacteristicRead(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
            ) {
                super.onCharacteristicRead(gatt, characteristic, status)

                val command = commandQueue.peek() ?: return
                // The window is the command delay plus 10 s, else 8 s. For example, a 500 ms delay
                // gives 10500 ms.
                command.delay?.toLong()?.let { startTimeout(it + 8000L + 2000L) }
                    ?: startTimeout(8000L)

                // On a failed read the timeout is still restarted but nothing advances, so the
                // timeout eventually reports the failure.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    handleReadCommand(characteristic)
                }
            }

            override fun onCharacteristicChanged(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic
            ) {
                super.onCharacteristicChanged(gatt, characteristic)

                val command = commandQueue.peek() ?: return
                command.delay?.toLong()?.let { startTimeout(it + 8000L + 2000L) }
                    ?: startTimeout(8000L)

                // Notifications take the same path as reads, without any status check.
                handleReadCommand(characteristic)
            }

            override fun onCharacteristicWrite(
                gatt: BluetoothGatt,
                characteristic: BluetoothGattCharacteristic,
                status: Int
            ) {
                super.onCharacteristicWrite(gatt, characteristic, status)

                // executeWriteCommand has already polled the written command, so this peeks the
                // next one. An empty queue returns early, leaving the timeout stopped.
                val command = commandQueue.peek() ?: return
                command.delay?.toLong()?.let { startTimeout(it + 8000L + 2000L) }
                    ?: startTimeout(8000L)

                Timber.d(
                    "Is next command a write command: ${isNextCommandWriteCommand()} - current characteristic property: ${getCurrentCharacteristic().property}")
                // A next command whose property is neither write nor "R" is not dispatched here;
                // it advances only when a notification arrives, or else times out.
                if (isNextCommandWriteCommand()) executeWriteCommand()
                else if (isNextCommandReadCommand()) retrieveReadCommand()
            }
        }

    private fun handleCommands() {
        if (reachedTimeout) return
        // Each dispatch arms a fresh 8 s timeout, which the following GATT event replaces.
        startTimeout(8000L)

        if (isNextCommandWriteCommand()) executeWriteCommand()
        else if (isNextCommandReadCommand()) retrieveReadCommand()
    }

    /**
     * Abort is tested before jump and jump before proceed, so the first list that matches decides
     * the outcome.
     */
    private fun handleReadCommand(characteristic: BluetoothGattCharacteristic) {
        if (hasHandledAllCommands()) {
            Timber.d("Received data while all commands are already handled.")
            return
        }
        val dataString = Hex.toString(characteristic.value)
        Timber.d("handleReadCommand ${characteristic.uuid} data $dataString")
        // Check if received data is from correct characteristic based on current command
        if (characteristic.uuid.toString() != getCurrentCharacteristic().characteristicUuid) {
            Timber.d("Received data from an unexpected characteristic")
            return
        }
        addVerifyData(dataString.lowercase(Locale.getDefault()))
        fullResponse = fullResponse.plus(dataString)
        val command = commandQueue.peek() ?: return

        // An abort match only clears the buffer; the command stays at the head and waits for new
        // data.
        if (fullResponse.matchesAnyOf(command.abort ?: emptyList())) {
            fullResponse = ""
            Timber.d("Regex matches with abort, aborting.")
        } else if (fullResponse.matchesAnyOf(command.jump ?: emptyList())) {
            // A jump match with no jumpTo leaves both the queue and the buffer unchanged.
            command.jumpTo?.toInt()?.let { jumpIndex ->
                try {
                    Timber.d("Regex matches with jump, jumping to ${command.jumpTo}.")
                    // subList is computed before the queue is cleared, so an out-of-range index is
                    // caught and the queue stays unchanged. For example, jumpTo 2 with 5 commands
                    // queues the commands at positions 2 to 4 and sets the index to 2.
                    val tempCommandQueue = allCommands.subList(jumpIndex, allCommands.size)
                    fullResponse = ""
                    currentCommandIndex = jumpIndex

                    commandQueue.clear()
                    commandQueue.addAll(tempCommandQueue)

                    handleCommands()
                } catch (e: Exception) {
                    Timber.d("Couldn't create sublist")
                }
            }
        } else {
            // Only a proceed match removes the command; otherwise the buffer keeps growing with
            // later data.
            val matches = fullResponse.matchesAnyOf(command.proceed ?: emptyList())
            if (matches) {
                Timber.d("Regex does match, proceeding.")
                command.delay?.toLong()?.let {
                    if (allCommands.last() == command && it > 0)
                        onUpdateProgress?.invoke(UpdateProgress.FINAL_DELAY, 100f)
                    Timber.d("Delaying with: ${command.delay}ms")
                    runBlocking { delay(it) }
                }
                fullResponse = ""
                // The delay runs before the command is removed, so the head is still the delayed
                // command until the wait ends.
                commandQueue.remove()
                currentCommandIndex += 1
                if (hasHandledAllCommands()) {
                    Timber.d("Handled all commands")
                    stopTimeout()
                    errorCallback = null
                    verifyDataCallback?.invoke(VerifyData(verifyData))
                } else handleCommands()
            } else {
                Timber.d(
                    "Regex does not match (yet), searching for ${command.proceed?.joinToString()}. Current full hex string $fullResponse"
                )
            }
        }
    }

    private fun hasHandledAllCommands(): Boolean = commandQueue.isEmpty()

    private fun isNextCommandReadCommand(): Boolean {
        return getCurrentCharacteristic().property == "R"
    }

    private fun isNextCommandWriteCommand(): Boolean {
        return getCurrentCharacteristic().property == "W" || getCurrentCharacteristic().property == "Wnr"
    }

    @SuppressLint("MissingPermission")
    private fun retrieveReadCommand() {
        // Returns without reading on S+ when permission is missing; the pending timeout still
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionHelper.isBluetoothPermissionGranted()) return

        val characteristic = getCurrentCharacteristic()
        val serviceUuid = UUID.fromString(device.services.first { it.alias == characteristic.serviceAlias }.serviceUuid)

        val service = bluetoothGatt?.getService(serviceUuid) ?: return
        val serviceCharacteristic = service.getCharacteristic(getCurrentCharacteristic().characteristicUuid.toUuid())
        // The returned flag is ignored; the data arrives later in onCharacteristicRead.
        bluetoothGatt?.readCharacteristic(serviceCharacteristic)
    }

    private fun startTimeout(timeout: Long) {
        // Cancelling first keeps at most one timeout pending on this executor at a time.
        stopTimeout()
        timeoutHandler = Handler(Looper.getMainLooper())
        timeoutHandler?.postDelayed(object : Runnable {
            override fun run() {
                // Clearing the verify callback keeps a late completion from reporting success
                // after the timeout has already reported an error.
                reachedTimeout = true
                verifyDataCallback = null
                errorCallback?.invoke(BluetoothTimeoutException("Didn't receive a response from EBT before timeout."))
            }
        }, timeout)
    }

    @SuppressLint("MissingPermission")
    fun connect(errorCallback: (Throwable) -> Unit): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionHelper.isBluetoothPermissionGranted()) return false
        this.errorCallback = errorCallback

        // This timeout is replaced or cancelled once GATT initialisation completes.
        startTimeout(10000L)
        // disconnect clears this flag again.
        bluetoothGattCallback.shouldReconnect = true
        bluetoothGatt = discoveredEbt.bluetoothDevice
            .connectGatt(
                context,
                false,
                bluetoothGattCallback,
                BluetoothDevice.TRANSPORT_LE
            ).also { it?.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH) }
        return true
    }

    @SuppressLint("MissingPermission")
    fun disconnect(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionHelper.isBluetoothPermissionGranted()) return false
        bluetoothGattCallback.shouldReconnect = false
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        // With the handle nulled, later write and read dispatches return without doing anything.
        bluetoothGatt = null
        return true
    }

    /**
     * Replaces all run state. Commands start at once only if GATT is already initialised;
     * otherwise onInitialized starts them.
     */
    fun execute(
        commands: List<BluetoothCommand>,
        verifyDataCallback: (VerifyData) -> Unit,
        errorCallback: (Throwable) -> Unit,
        onUpdateProgress: ((UpdateProgress, Float) -> Unit)? = null
    ) {
        this.verifyDataCallback = verifyDataCallback
        this.errorCallback = errorCallback
        this.onUpdateProgress = onUpdateProgress
        commandQueue.clear()
        commandQueue.addAll(commands)
        allCommands.clear()
        allCommands.addAll(commands)
        currentCommandIndex = 0
        fullResponse = ""
        reachedTimeout = false
        // A fresh list instead of clear() leaves any list handed to an earlier VerifyData
        // untouched.
        this.verifyData = arrayListOf()

        if (isInitialised) handleCommands()
    }

    fun stopTimeout() {
        // Passing null removes every pending runnable and message on this handler.
        timeoutHandler?.removeCallbacksAndMessages(null)
        timeoutHandler = null
    }
}
