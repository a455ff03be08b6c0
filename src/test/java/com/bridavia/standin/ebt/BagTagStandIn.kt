/*
 * Plays a bag tag for BridaviaEbtLibraryTest. advertise switches Bluetooth on, makes any
 * connectGatt go through accept, and keeps posting one scan result to the running scans. accept
 * swaps the phone's GATT callback for one that passes every event on later, on the single radio
 * thread. Each write on tx runs received, which changes the tag's state and may send back a
 * notification. The display, owner mark, image, firmware and write log are the tag's state, read
 * by tests on the test thread. advertise must come before the library scans, and shutdown comes
 * last, because it stops the radio thread for good.
 */
package com.bridavia.standin.ebt

/*
 * Stand-in for the bag tag (the device): plays the tag's side of the BLE scan, the GATT connection, the
 * characteristic writes, reads and notifications, and its presence at the NFC reader (ShadowNfcTagTechnology),
 * through Robolectric's Bluetooth and NFC shadows, so that the
 * library's own scanner (DefaultEbtBluetoothScanner) and command executor (BluetoothCommandExecutor) run.
 * GATT callbacks are delivered on a separate thread, as the Bluetooth stack does (Robolectric's shadow calls
 * them synchronously). It lives in the test sources because Robolectric is a test-scope dependency.
 *
 * The tag's side of the protocol (see EbtBackendStandIn.PROTOCOL): a write of 01 on tx puts
 * 01<uid><battery> in the readable info characteristic; 03 clears the display memory and notifies 03 on rx;
 * 02<data> appends data; 04 shows the memory and notifies 04<checksum>; 05<mark> sets the owner mark; 06 and 07 keep
 * the memory as the tag's image or firmware and notify 06<checksum> or 07<checksum>.
 */

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcA
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.bridavia.standin.ebt.EbtBackendStandIn.Companion.INFO_UUID
import com.bridavia.standin.ebt.EbtBackendStandIn.Companion.RX_UUID
import com.bridavia.standin.ebt.EbtBackendStandIn.Companion.SERVICE_UUID
import com.bridavia.standin.ebt.EbtBackendStandIn.Companion.TX_UUID
import com.bridavia.standin.ebt.EbtBackendStandIn.Companion.checksum
import com.bridavia.standin.ebt.EbtBackendStandIn.Companion.hex
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt

/**
 * The defaults give the uid, battery level and Bluetooth address that the tests compare with what
 * the library and backend report.
 */
class BagTagStandIn(val uid: String = "1a2b3c4d", val battery: Int = 87, val address: String = "C0:FF:EE:00:00:01") {

    /**
     * Collects the 02 payloads until a 03 resets it; it is touched only inside the synchronized
     * received.
     */
    private val memory = ByteArrayOutputStream()
    /** What the tag's display shows. */
    @Volatile var display: String = ""
    /**
     * Null until a 05 with a mark other than 00 arrives; a 00 mark sets it back to null.
     */
    @Volatile var ownerMark: String? = null
    /** The image and the firmware the tag keeps. */
    @Volatile var image: ByteArray? = null
    @Volatile var firmware: ByteArray? = null
    /** While false, the tag ignores writes (it moved out of range): no answer reaches the phone. */
    @Volatile var inRange = true
    /**
     * The hex of every write handled, in order; tests print it when an exchange stalls.
     */
    val writes = mutableListOf<String>()

    /**
     * One thread runs every delayed callback, the advertising and the NFC dispatch, so events
     * reach the library in the order they were scheduled.
     */
    private val radio = Executors.newSingleThreadScheduledExecutor()
    private val service = BluetoothGattService(UUID.fromString(SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val tx = characteristic(TX_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val rx = characteristic(RX_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
        // The phone writes this descriptor when it subscribes to notifications on rx.
        addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val info = characteristic(INFO_UUID, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)

    /**
     * Each characteristic is added to the one service that accept makes discoverable.
     */
    private fun characteristic(uuid: String, property: Int, permission: Int) =
        BluetoothGattCharacteristic(UUID.fromString(uuid), property, permission).also { service.addCharacteristic(it) }

    /** Switches Bluetooth on and advertises the tag: its scan result is delivered when the library scans. */
    fun advertise(context: Context, rssi: Int = -50): BluetoothDevice {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The adapter is enabled and put in the on state, so the library's checks pass and it can
        // scan.
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        // getRemoteDevice gives the object that connectGatt is later called on, so the interceptor
        // set on its shadow takes effect.
        val device = adapter.getRemoteDevice(address)
        val shadowDevice = Shadow.extract<ShadowBluetoothDevice>(device)
        // For example, "EBT 1a2b3c4d" with the default uid.
        shadowDevice.setName("EBT $uid")
        // Every connection attempt on this device goes to accept; tests can replace this
        // interceptor so the link never comes up.
        shadowDevice.setGattConnectionInterceptor { gatt -> accept(gatt) }
        // The service UUID as 16 bytes: the low 64 bits first, then the high 64 bits, each
        // little-endian, so the whole UUID comes out byte-reversed.
        val serviceBytes = UUID.fromString(SERVICE_UUID).let { u ->
            java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putLong(u.leastSignificantBits).putLong(u.mostSignificantBits).array()
        }
        val advertisement = byteArrayOf(2, 0x01, 0x06, 17, 0x07) + serviceBytes
        // The scan record is parsed from the advertisement bytes and stamped with the current
        // nanoTime.
        val result = ScanResult(device, ScanRecord.parseFromBytes(advertisement), rssi, System.nanoTime())
        // Advertises every 100 ms to the running scans. (Robolectric's addScanResult would pass a scan with an
        // empty filter list nothing, where Android passes it everything.) Scan results arrive on the main thread.
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val main = Handler(Looper.getMainLooper())
        // Starts at once and repeats every 100 ms until shutdownNow cancels it.
        radio.scheduleAtFixedRate({
            // toList copies the callbacks first, so a callback that stops its scan while being
            // called does not change the list being walked.
            main.post { scanner.scanCallbacks.toList().forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) } }
        }, 0, 100, TimeUnit.MILLISECONDS)
        return device
    }

    /** A phone opened a GATT connection: the tag accepts it and answers through the phone's callback. */
    private fun accept(gatt: BluetoothGatt) {
        val shadowGatt = Shadow.extract<ShadowBluetoothGatt>(gatt)
        // The phone's callback is kept before it is replaced, so every event can still be passed
        // on to it.
        val phone = shadowGatt.gattCallback
        shadowGatt.addDiscoverableService(service)
        // Without this, the shadow would not deliver notifications on rx.
        shadowGatt.allowCharacteristicNotification(rx)
        // Robolectric would call these callbacks right away on the caller's thread; here each is
        // moved to the radio thread 5 ms later.
        shadowGatt.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                later { phone.onConnectionStateChange(g, status, newState) }
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = later { phone.onMtuChanged(g, mtu, status) }
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = later { phone.onServicesDiscovered(g, status) }
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) =
                later { phone.onDescriptorWrite(g, d, status) }
            override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
                later { phone.onCharacteristicRead(g, c, value, status) }
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                // The value is copied at once, before the phone can write another command into the
                // same characteristic.
                val written = c.value.copyOf()
                // Out of range, the write is dropped whole: no acknowledgement, no change of
                // state, no notification, so only a timeout can end the phone's wait.
                if (!inRange) return
                later { phone.onCharacteristicWrite(g, c, status) }
                // Both are due 5 ms after the write and run on the one radio thread in the order
                // they were scheduled, so the acknowledgement always comes before the
                // notification.
                received(written)?.let { answer -> later { rx.value = answer; phone.onCharacteristicChanged(g, rx, answer) } }
            }
        })
        // The link comes up a moment after the phone asked for it.
        later { phone.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
    }

    private fun later(block: () -> Unit) {
        // A fixed 5 ms delay on the radio thread, so no answer arrives before the call that caused
        // it has returned.
        radio.schedule(block, 5, TimeUnit.MILLISECONDS)
    }

    /** The tag's firmware: handles one write on tx and returns the notification it sends on rx, if any. */
    @Synchronized
    private fun received(bytes: ByteArray): ByteArray? {
        // Every handled write is logged, including unknown commands and those with no answer.
        writes += hex(bytes)
        // The payload after the command byte; empty for a one-byte command.
        val data = bytes.copyOfRange(1, bytes.size)
        return when (bytes[0].toInt()) {
            // Fills the readable info: 01, the uid as bytes taken two hex digits at a time, then
            // the battery. The defaults give 01 1a 2b 3c 4d 57.
            0x01 -> { info.value = byteArrayOf(1) + uid.chunked(2).map { it.toInt(16).toByte() } + battery.toByte(); null }
            0x02 -> { memory.write(data); null }
            // Clears the memory and answers 03, so the phone knows it may start sending data.
            0x03 -> { memory.reset(); byteArrayOf(3) }
            // Shows the memory as UTF-8 text and answers 04 with the memory's checksum, which the
            // phone can compare with what it sent.
            0x04 -> { display = memory.toString(Charsets.UTF_8.name()); byteArrayOf(4, checksum(memory.toByteArray())) }
            // The payload is taken as hex; exactly 00 clears the mark.
            0x05 -> { ownerMark = hex(data).takeIf { it != "00" }; null }
            // The memory is kept as the image or the firmware, and the answer carries that copy's
            // checksum.
            0x06 -> { image = memory.toByteArray(); byteArrayOf(6, checksum(image!!)) }
            0x07 -> { firmware = memory.toByteArray(); byteArrayOf(7, checksum(firmware!!)) }
            else -> null
        }
    }

    /** Holds the tag to the phone's NFC reader (the tag only signals its presence over NFC). */
    fun tap(context: Context) {
        // Marks the tag as in the field, for the shadowed NFC tag technology.
        ShadowNfcTagTechnology.tagInField = true
        val extras = Bundle().apply { putShort(NfcA.EXTRA_SAK, 0); putByteArray(NfcA.EXTRA_ATQA, byteArrayOf(0x44, 0)) }
        // An NfcA tag whose id is the uid's bytes, with the extras that NfcA reads when it is
        // opened.
        val nfcTag = Tag.createMockTag(uid.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), intArrayOf(TagTechnology.NFC_A), arrayOf(extras), 1L)
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(context))
        // The dispatch runs on the radio thread, not the caller's, so the library hears of the tag
        // afterwards, as it would from the system.
        radio.execute { adapter.dispatchTagDiscovered(nfcTag) }
    }

    /** Takes the tag away from the NFC reader. */
    fun takeAway() {
        // Only the field flag changes; the library has to notice on its own that the tag is gone.
        ShadowNfcTagTechnology.tagInField = false
    }

    fun shutdown() {
        ShadowNfcTagTechnology.tagInField = false
        // shutdownNow cancels the advertising and any callback not yet run; the executor cannot be
        // used again afterwards.
        radio.shutdownNow()
    }
}
