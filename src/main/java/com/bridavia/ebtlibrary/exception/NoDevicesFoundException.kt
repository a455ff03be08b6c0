package com.bridavia.ebtlibrary.exception

/**
 * A [BridaviaException] thrown when no devices were found.
 */
class NoDevicesFoundException(message: String) : BridaviaException(message)
