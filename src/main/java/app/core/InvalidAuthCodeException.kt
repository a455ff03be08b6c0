package app.core

import com.jalvalor.android.account.data.LogInResponse
import java.io.IOException

/**
 * Thrown for an invalid auth code.
 * @param response the login response that came with it
 */
class InvalidAuthCodeException(private val response: LogInResponse?) : IOException("Invalid auth code")
