package com.bridavia.ebtlibrary.data.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.model.DiscoveredAddress
import com.bridavia.ebtlibrary.exception.BluetoothScanException
import com.bridavia.ebtlibrary.exception.BluetoothScanRegisterException
import com.bridavia.ebtlibrary.exception.BluetoothUnavailableException
import com.bridavia.ebtlibrary.exception.NoDevicesFoundException
import com.bridavia.ebtlibrary.model.Device
import com.bridavia.ebtlibrary.model.DeviceDescription
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.Discovery
import com.bridavia.ebtlibrary.model.Protocol
import com.bridavia.ebtlibrary.util.BleUtils
import com.bridavia.ebtlibrary.util.PermissionHelper

import timber.log.Timber

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

internal class DefaultEbtBluetoothScanner(
    private val context: Context,
    private val permissionHelper: PermissionHelper
) : EbtBluetoothScanner {
    private var protocol: Protocol? = null
    /**
     * Rate-limit state lives across start calls. With a start time of 0 the first call always
     * opens a new window.
     */
    private var bluetoothScanTooFrequentScanStartTime = 0L
    private var bluetoothScanTooFrequentScanCounter = 0
    private val bluetoothManager: BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private var discoveredDeviceAddresses = ArrayList<DiscoveredAddress>()
    private var discoveredEbtList = ArrayList<DiscoveredEbt>()

    private var onNext: ((List<DiscoveredEbt>) -> Unit)? = null
    private var onError: ((Exception) -> Unit)? = null
    private var scanStarted = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs a 3 s window after the first in-range result and then reports every collected EBT,
     * strongest first.
     */
    private val strongestRssiTimer = object : CountDownTimer(
        3 * 1000,
        TimeUnit.SECONDS.toMillis(1)
    ) {
        override fun onTick(millisUntilFinished: Long) {
            // Example: 1999 ms left is logged as 2 seconds.
            val secondsLeft = millisUntilFinished.toDouble() / TimeUnit.SECONDS.toMillis(1)
            Timber.d("RSSI log: Still looking for a scan result with a higher RSSI for ${secondsLeft.roundToInt()} seconds")
        }

        override fun onFinish() {
            Timber.d("RSSI log: Stopped looking for a scan result with a higher RSSI, sorting the discovered EBTs in the list by RSSI")
            onNext?.invoke(discoveredEbtList.sortedByDescending { it.deviceDescription.rssi })
        }
    }

    private fun checkBluetoothEnabled() {
        if (!bluetoothManager.adapter.isEnabled) {
            throw BluetoothUnavailableException("Bluetooth is not enabled.")
        }
    }

    private fun checkLocationPermissionGranted() {
        if (!permissionHelper.isLocationPermissionGranted()) {
            throw BluetoothUnavailableException("Location permission is required.")
        }
    }

    @SuppressLint("MissingPermission")
    override fun start(
        protocol: Protocol,
        timeout: Long?,
        onNext: (List<DiscoveredEbt>) -> Unit,
        onError: (Exception) -> Unit
    ): Boolean {
        checkLocationPermissionGranted()
        checkBluetoothEnabled()
        // Clears any pending timeout once it is known that no scan is running.
        if (!scanStarted) {
            handler.removeCallbacksAndMessages(null)
            scanStarted = true
        } else {
            return false
        }

        this.protocol = protocol
        this.onNext = onNext
        this.onError = onError

        Timber.d("Protocol after starting scan: $protocol")

        // Fresh lists per scan, so results and not-EBT verdicts from an earlier scan are not
        // carried over.
        discoveredDeviceAddresses = ArrayList<DiscoveredAddress>()
        discoveredEbtList = ArrayList<DiscoveredEbt>()
        // From Android 12 scanning needs the Bluetooth permission. Without it no scan is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            !permissionHelper.isBluetoothPermissionGranted()
        ) {
            scanStarted = false
            return false
        }
        // If the adapter is not fully on, no scan starts, but the timeout below is still armed and
        // later reports NoDevicesFoundException.
        if (bluetoothManager.adapter != null && bluetoothManager.adapter.isEnabled &&
            (bluetoothManager.adapter != null && bluetoothManager.adapter.state == BluetoothAdapter.STATE_ON)
        ) {
            val bluetoothLeScanner = bluetoothManager.adapter.bluetoothLeScanner

            // Stops any scan still registered with this callback first, because starting again
            // with the same callback while it is registered makes Android fail with
            // SCAN_FAILED_ALREADY_STARTED.
            bluetoothLeScanner?.stopScan(scanCallback)
            val currentTime = System.currentTimeMillis()
            val timeDifference = currentTime - bluetoothScanTooFrequentScanStartTime
            // The window opens at the first scan after 30 s have passed and is never slid. With
            // starts at t=0, 5, 10, 15 and 20 s, a sixth start at t=25 s makes the counter 6 and
            // is refused. Refused starts still raise the counter, so every retry inside the window
            // is refused too.
            if (timeDifference > 30000) {
                // More than 30 seconds since the start of the counting window, so reset the counter
                bluetoothScanTooFrequentScanCounter = 1
                bluetoothScanTooFrequentScanStartTime = currentTime
            } else {
                // Increment the counter if within the time window
                bluetoothScanTooFrequentScanCounter += 1
            }
            // Start scanning if not exceeded the limit
            if (bluetoothScanTooFrequentScanCounter <= 5) {
                // An empty filter list receives all advertisements. EBT matching happens in
                // onScanResult.
                bluetoothManager.adapter.bluetoothLeScanner.startScan(
                    listOf(),
                    createScanSettings(),
                    scanCallback
                )
            } else {
                // Max 5 scans in 30 seconds
                stop()
                val timeRemainingUntilCounterReset = 30000 - timeDifference
                // One second is added so the message never understates the wait. At t=25 s, 5000
                // ms remain, so toSeconds gives 5 and the message says 6.
                val secondsRemainingUntilCounterReset = TimeUnit.MILLISECONDS.toSeconds(timeRemainingUntilCounterReset) + 1
                onError(
                    BluetoothScanException(
                        context.getString(
                            R.string.bridavia_error_bluetooth_scanning_too_frequently,
                            if (secondsRemainingUntilCounterReset <= 1L) 2L.toString() else secondsRemainingUntilCounterReset.toString()
                        )
                    )
                )
                return false
            }
        }
        // Defaults to 30 s when no timeout is given.
        startScanTimeout(timeout)
        return true
    }

    @SuppressLint("MissingPermission")
    override fun stop(): Boolean {
        handler.removeCallbacksAndMessages(null)
        strongestRssiTimer.cancel()
        // Before Android 12 stopping needs no runtime Bluetooth permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            permissionHelper.isBluetoothPermissionGranted()
        ) {
            val bluetoothLeScanner = bluetoothManager.adapter.bluetoothLeScanner

            bluetoothLeScanner?.stopScan(scanCallback)
        }
        // Reset even when the scanner could not be stopped for lack of permission, so a new start
        // is allowed.
        scanStarted = false
        Timber.i("Scan stopped")
        return true
    }

    private var scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            val message = "Bluetooth scan failed with error code $errorCode"
            Timber.e(message)
            // Registration failure gets its own exception type so callers can tell it apart from
            // other scan errors.
            if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                this@DefaultEbtBluetoothScanner.onError?.invoke(BluetoothScanRegisterException(message))
            } else {
                this@DefaultEbtBluetoothScanner.onError?.invoke(BluetoothScanException(message))
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Only continue if a protocol is set, otherwise ignore scan result
            if (protocol == null) return

            // Skip devices that are already known not to be an EBT
            if (discoveredDeviceAddresses.any { it.address == result.device.address && !it.isEbt }) return

            // Debug data
            val address = result.device.address
            val deviceName = result.device.name
            val services = result.scanRecord?.serviceUuids
            val servicesAsString = services?.joinToString()
            Timber.i("Scan result $address $deviceName with services $servicesAsString")

            // Find out if the current device matches with any Device in the protocol
            val device = findDevice(
                protocol!!,
                result.scanRecord?.deviceName,
                result.scanRecord?.serviceUuids?.map { it.uuid }
            )
            if (device != null) {
                // EBT found, add it to the list
                Timber.i("Scan result is an EBT")
                discoveredDeviceAddresses.add(
                    DiscoveredAddress(
                        address,
                        true
                    )
                )
                val rssiThreshold = device.discovery.bluetooth?.rssiThreshold
                checkRssi(
                    rssiThreshold,
                    result,
                    DiscoveredEbt(
                        null,
                        device.description,
                        DeviceDescription(
                            device.description.deviceType,
                            address,
                            result.rssi
                        ),
                        result.device
                    )
                )
            } else if (result.scanRecord?.bytes != null) {
                // Not yet clear if we found an EBT, so we should continue the code
                discoveredDeviceAddresses.add(DiscoveredAddress(address, true))
                // The scan record did not expose a matching name or service list, so the raw
                // advertisement bytes are parsed for a service UUID.
                val serviceUuid = BleUtils.getServiceUuid(result.scanRecord!!.bytes)
                if (serviceUuid != null) {
                    // Service UUID found, try to find the device again, now using the Service UUID
                    val device = findDevice(
                        protocol!!,
                        null,
                        listOf(serviceUuid)
                    )
                    if (device != null) {
                        // EBT found, add it to the list
                        val rssiThreshold = device.discovery.bluetooth?.rssiThreshold
                        checkRssi(
                            rssiThreshold,
                            result,
                            DiscoveredEbt(
                                null,
                                device.description,
                                DeviceDescription(
                                    device.description.deviceType,
                                    address,
                                    result.rssi
                                ),
                                result.device
                            )
                        )
                    } else {
                        // Not an EBT, do not add to the list
                        discoveredDeviceAddresses.add(
                            DiscoveredAddress(
                                address,
                                false
                            )
                        )
                    }
                } else {
                    // No way to tell if it's an EBT, do not add to the list
                    discoveredDeviceAddresses.add(
                        DiscoveredAddress(
                            address,
                            false
                        )
                    )
                }
            } else {
                // No way to tell if it's an EBT, do not add to the list
                discoveredDeviceAddresses.add(DiscoveredAddress(address, false))
            }
        }
    }

    /**
     * Check if the RSSI value of the device is within the RSSI range specified in the protocol. If so, continue immediately. If not, and if a better scan result comes in within this time frame, use that. Otherwise, finish after 3 seconds.
     */
    private fun checkRssi(
        rssiThreshold: Discovery.RssiThreshold?,
        result: ScanResult,
        discoveredEbt: DiscoveredEbt
    ) {
        if (rssiThreshold == null) {
            Timber.d("RSSI log: rssiThreshold is null, so directly continuing with this scan result")
            addDiscoveredEbtToDiscoveredEbtList(discoveredEbt)
            strongestRssiTimer.cancel()
            onNext?.invoke(discoveredEbtList)
            return
        } else if (result.rssi > 0) {
            Timber.d("RSSI log: The RSSI of the scan result (${result.rssi}) is above 0, so ignoring this scan result")
            return
        } else if (result.rssi <= rssiThreshold.lower) {
            Timber.d("RSSI log: The RSSI of the scan result (${result.rssi}) is lower as or equal to the lower threshold (${rssiThreshold.lower}), so ignoring this scan result")
            return
        } else if (result.rssi >= rssiThreshold.upper && result.rssi <= 0) {
            Timber.d("RSSI log: The RSSI of the scan result (${result.rssi}) is higher as or equal to the upper threshold (${rssiThreshold.upper}) and lower than or equal to 0, so directly continuing with this scan result")
            addDiscoveredEbtToDiscoveredEbtList(discoveredEbt)
            strongestRssiTimer.cancel()
            // This reports the whole list, including results buffered while the timer ran,
            // unsorted, and the pending timer is cancelled.
            onNext?.invoke(discoveredEbtList)
            return
        } else {
            // RSSI value not high enough, start timer and check other scan results
            Timber.d("RSSI log: The RSSI of the scan result (${result.rssi}) is in between the lower threshold (${rssiThreshold.lower}) and upper threshold (${rssiThreshold.upper}), so starting a timer to keep looking for better results for a set time. If timer is already started it won't be started again, but the scan result will still be added to the list")
            // The timer is started only by the first buffered result. Later in-range results join
            // the list without extending the 3 s window.
            if (discoveredEbtList.isNotEmpty()) {
                // Replace an earlier result of the same device
                val existingDiscoveredEbt =
                    discoveredEbtList.find { it.bluetoothDevice.address == discoveredEbt.bluetoothDevice.address }
                if (existingDiscoveredEbt != null) discoveredEbtList.remove(existingDiscoveredEbt)
            } else {
                strongestRssiTimer.start()
            }
            discoveredEbtList.add(discoveredEbt)
            return
        }
    }

    private fun addDiscoveredEbtToDiscoveredEbtList(discoveredEbt: DiscoveredEbt) {
        val existingDiscoveredEbt =
            discoveredEbtList.find { it.bluetoothDevice.address == discoveredEbt.bluetoothDevice.address }
        if (existingDiscoveredEbt != null) discoveredEbtList.remove(existingDiscoveredEbt)
        discoveredEbtList.add(discoveredEbt)
    }

    /**
     * Low latency shortens the time to find a nearby EBT at the cost of power.
     */
    private fun createScanSettings(): ScanSettings {
        return ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
    }

    /**
     * Try to find an EBT device in the protocol
     * @param protocol The protocol of all devices that needs to be scanned for
     * @param deviceName The name of the [BluetoothDevice] that is being checked to see if it's an EBT
     * @param serviceUuids The list of [UUID]s that is being checked to see if it's an EBT
     * @return The [Device] from the [protocol] or null if it wasn't found
     */
    private fun findDevice(
        protocol: Protocol,
        deviceName: String?,
        serviceUuids: List<UUID>?
    ): Device? {
        // Without a name or any service UUID there is nothing to match against, so the result is
        // null.
        if (deviceName != null || !serviceUuids.isNullOrEmpty()) {
            Timber.d("Protocol after finding a device with a name and/or service UUIDs: $protocol")
            Timber.d("Found ${protocol.devices.size} device(s) in protocol")

            // Devices are checked in protocol order, and the first match wins.
            for (i in protocol.devices.indices) {
                Timber.d("Discovery of device with index $i: ${protocol.devices[i].discovery}")
                val bluetooth = protocol.devices[i].discovery.bluetooth
                if (bluetooth == null) {
                    continue
                }
                // When both a service and a name are configured, only the service is checked.
                if (bluetooth.service != null) {
                    val discoverableService =
                        protocol.devices[i].services.first { it.alias == bluetooth.service }
                    // UUID.toString gives the lowercase hyphenated form, so the protocol's
                    // serviceUuid must be written that way to match.
                    if (serviceUuids?.any { it.toString() == discoverableService.serviceUuid } == true) {
                        return protocol.devices[i]
                    }
                } else if (bluetooth.name != null) {
                    if (deviceName == bluetooth.name) {
                        return protocol.devices[i]
                    }
                } else {
                    Timber.e("Data is invalid, both service and name are null")
                }
            }
        }
        return null
    }

    private fun startScanTimeout(timeout: Long?) {
        handler.postDelayed(
            {
                Timber.i("Scan reached timeout")
                stop()
                // stop() also cancels the RSSI timer, so results it was still weighing are sent
                // here, strongest first, as its onFinish would have sent them.
                if (discoveredEbtList.isEmpty()) {
                    onError?.invoke(NoDevicesFoundException("No EBT devices were found before the timeout of the bluetooth scan."))
                } else {
                    onNext?.invoke(discoveredEbtList.sortedByDescending { it.deviceDescription.rssi })
                }
            },
            timeout ?: 30_000
        )
    }
}
