package com.bridavia.ebtlibrary.exception

/**
 * Any operation related exception thrown by the [Bridavia].
 */
open class BridaviaException(
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
