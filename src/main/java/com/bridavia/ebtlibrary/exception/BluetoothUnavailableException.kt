package com.bridavia.ebtlibrary.exception

/**
 * [BridaviaException] thrown when Bluetooth is unavailable.
 */
class BluetoothUnavailableException(
    message: String? = null,
    cause: Throwable? = null
) : BridaviaException(message, cause)
