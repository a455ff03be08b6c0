package com.bridavia.ebtlibrary.exception

/**
 * A Bluetooth operation timed out.
 */
class BluetoothTimeoutException(message: String) : BridaviaException(message)
