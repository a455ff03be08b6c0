/*
 * IOException for an HTTP failure that puts the status code, status message and optional context
 * into its message.
 */
package app.core

import java.io.IOException
import com.koushikdutta.ion.Response

class HttpResponseException(
    private val code: Int,
    private val statusMessage: String?,
    private val context: String? = null) : IOException("Http response code $code, message $statusMessage, context: $context") {

    /**
     * Takes the code and message from an Ion Response's headers.
     */
    constructor(result: Response<*>, context: String?) : this(result.headers.code(), result.headers.message(), context)
}
