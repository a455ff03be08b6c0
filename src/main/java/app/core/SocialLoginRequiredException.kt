/*
 * IOException signalling that social login registration is required, optionally carrying the
 * response.
 */
package app.core

import com.jalvalor.android.account.data.LogInResponse
import java.io.IOException

class SocialLoginRequiredException(val response: LogInResponse? = null) :
    IOException("Social login registration required")
