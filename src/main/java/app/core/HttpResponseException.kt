package app.core

import java.io.IOException
import pc.y_2

/**
 * Message embeds code, status message and context; nulls print as "null".
 */
class HttpResponseException(
    private val code: Int,
    private val statusMessage: String?,
    private val context: String? = null) : IOException("Http response code $code, message $statusMessage, context: $context") {

    constructor(result: y_2<*>, context: String?) : this(result.b().a(), result.b().c(), context)
}
