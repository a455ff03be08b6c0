package com.bridavia.ebtlibrary.exception

/**
 * Exception for a failed API operation, with an optional status code and status message.
 */
open class BridaviaApiException(
    cause: Throwable? = null,
    val statusCode: Int? = null,
    val statusMessage: String? = null
) : BridaviaException(cause = cause)
