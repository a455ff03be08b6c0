package com.bridavia.ebtlibrary.exception

/**
 * A scan error with a reason.
 */
open class BluetoothScanException(message: String) : BridaviaException(message)
