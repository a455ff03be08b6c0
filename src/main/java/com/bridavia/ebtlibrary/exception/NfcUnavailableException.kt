package com.bridavia.ebtlibrary.exception

/**
 * [BridaviaException] thrown when NFC is unavailable.
 */
class NfcUnavailableException(
    message: String? = null,
    cause: Throwable? = null
) : BridaviaException(message, cause)
