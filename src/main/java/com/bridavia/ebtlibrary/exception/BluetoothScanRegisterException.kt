package com.bridavia.ebtlibrary.exception

/**
 * A [BluetoothScanException] related to registration.
 */
class BluetoothScanRegisterException(message: String) : BluetoothScanException(message)
