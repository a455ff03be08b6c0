/*
 * Walks a GATT connection through its setup. On connect it requests a 512-byte MTU, then discovers
 * services whether or not that request succeeded. It then enables notifications one at a time on
 * this service's characteristics marked "N", and calls onInitialized when none remain. Each
 * onDescriptorWrite starts the next characteristic, using notifyCharacteristicsIndex as shared
 * state that advances after every write and resets on each successful discovery. On Android 12 and
 * later, steps that need Bluetooth permission return early when permissionHelper reports it
 * missing.
 */
package com.bridavia.ebtlibrary.data.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Build
import com.bridavia.ebtlibrary.model.Characteristic
import com.bridavia.ebtlibrary.util.PermissionHelper
import com.bridavia.ebtlibrary.util.toUuid
import logging.Logger
import java.util.UUID

/**
 * serviceUuid is used to look up the GATT service, while serviceName picks which characteristics
 * belong to it by matching serviceAlias.
 */
abstract class EbtBluetoothGattCallback(
    private val serviceUuid: UUID,
    private val serviceName: String,
    characteristics: List<Characteristic>,
    private val permissionHelper: PermissionHelper
) : BluetoothGattCallback() {

    /**
     * Read only on STATE_DISCONNECTED; when true, the same gatt object is reconnected. It defaults
     * to false.
     */
    var shouldReconnect = false
    /**
     * Computed once at construction; the input list's order sets the order in which notifications
     * are enabled.
     */
    private val notifyCharacteristics =
        characteristics.filter { it.serviceAlias == serviceName && it.property == "N" }
    /**
     * Index of the next characteristic to set up, ranging from 0 to the list size.
     */
    private var notifyCharacteristicsIndex = 0

    private fun needToSetupNotifyCharacteristics(): Boolean {
        // With 3 entries, indexes 0, 1 and 2 return true and 3 returns false.
        return notifyCharacteristics.isNotEmpty() && notifyCharacteristicsIndex <= notifyCharacteristics.size - 1
    }

    // Enables notifications for one characteristic; the resulting descriptor write triggers the next one.
    @SuppressLint("MissingPermission")
    private fun setupNotifyCharacteristic(gatt: BluetoothGatt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Returning here writes nothing, so no onDescriptorWrite follows and this chain never
            // reaches onInitialized.
            if (!permissionHelper.isBluetoothPermissionGranted()) {
                return
            }
        }
        // A missing service or characteristic also returns before the index advances, ending the
        // chain the same way.
        val characteristic = gatt
            .getService(serviceUuid)
            ?.getCharacteristic(notifyCharacteristics[notifyCharacteristicsIndex].characteristicUuid.toUuid())
            ?: return
        gatt.setCharacteristicNotification(characteristic, true)
        // Looks up the client characteristic configuration descriptor; returns without writing if
        // the characteristic has none.
        val descriptor = characteristic
            .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
            ?: return
        // The value must be set on the descriptor before writeDescriptor sends it.
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(descriptor)
        // The index advances only after a write is issued, so the next onDescriptorWrite sees the
        // following characteristic.
        notifyCharacteristicsIndex++
    }

    /**
     * Called when the notify list is exhausted: directly after discovery if the list is empty,
     * otherwise from the last onDescriptorWrite.
     */
    abstract fun onInitialized()

    /**
     * The changed, read and write callbacks only log and leave the setup state untouched.
     */
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        Logger.debug("onCharacteristicChanged ${characteristic.uuid}")
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        Logger.debug("onCharacteristicRead ${characteristic.uuid} status $status")
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        Logger.debug("onCharacteristicWrite ${characteristic.uuid} status $status")
    }

    @SuppressLint("MissingPermission")
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without permission, every state change is ignored here, including the reconnect
            // below.
            if (!permissionHelper.isBluetoothPermissionGranted()) {
                return
            }
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Service discovery waits for onMtuChanged to report a result.
            gatt.requestMtu(512)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && shouldReconnect) {
            // Other states, and disconnects while shouldReconnect is false, do nothing.
            gatt.connect()
        }
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        Logger.debug("onDescriptorWrite ${descriptor.uuid} status $status")
        // The status is logged but not checked, so a failed write still moves on to the next
        // characteristic or to onInitialized.
        if (needToSetupNotifyCharacteristics()) {
            setupNotifyCharacteristic(gatt)
        } else {
            onInitialized()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        super.onMtuChanged(gatt, mtu, status)
        // Both branches call discoverServices and differ only in the log, so a refused MTU does
        // not stop setup.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.debug("Changed MTU to: $mtu")
            gatt?.discoverServices()
        } else {
            Logger.error("MTU change failed with status: $status")
            gatt?.discoverServices()
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        // On a failed discovery nothing runs: no notification setup and no onInitialized.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The reset lets a repeat discovery, such as one after a reconnect, start again from
            // the first characteristic.
            notifyCharacteristicsIndex = 0
            if (needToSetupNotifyCharacteristics()) {
                setupNotifyCharacteristic(gatt)
            } else {
                onInitialized()
            }
        }
    }
}
