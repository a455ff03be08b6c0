package app.core

import java.io.IOException

/**
 * Thrown for an invalid auth code.
 * @param detail the detail the server sent with it (the response's errorData[0])
 */
class InvalidAuthCodeException(val detail: String?) : IOException("Invalid auth code")
