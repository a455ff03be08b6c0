/*
 * Turns the two OTP requests into suspend functions. sendOtp and validateOtp build the request
 * object, and post sends its URI and body parameters with the API headers through Ion, suspending
 * until Ion's callback fires.
 */
package auth.twofactor

import android.content.Context
import app.api.AegeanApi
import com.jalvalor.android.twofactorauth.data.TwoFactorAuthSendOTPResponse
import com.jalvalor.android.twofactorauth.data.TwoFactorAuthValidateOtpResponse
import com.koushikdutta.ion.Ion
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The OTP requests of AegeanApi (SendOTP, ValidateOtp) as suspend calls.
 */
class OtpRepository(private val context: Context) {

    suspend fun sendOtp(channel: String, username: String): TwoFactorAuthSendOTPResponse {
        val request = AegeanApi.SendOtpRequest(channel, username)
        return post(request.getUri().toString(), request.getBodyMap(), TwoFactorAuthSendOTPResponse::class.java)
    }

    suspend fun validateOtp(otp: String, username: String, longTermToken: Boolean): TwoFactorAuthValidateOtpResponse {
        val request = AegeanApi.ValidateOtpRequest(otp, username, longTermToken)
        return post(request.getUri().toString(), request.getBodyMap(), TwoFactorAuthValidateOtpResponse::class.java)
    }

    /**
     * Resumes with the typed result, or throws the callback's exception. A callback with neither
     * an error nor a result throws IllegalStateException instead. The cancellation hook is
     * registered before the callback, so cancelling the caller cancels the Ion request.
     */
    private suspend fun <T> post(url: String, body: Map<String, List<String>>, type: Class<T>): T =
        suspendCancellableCoroutine { continuation ->
            val task = Ion.with(context)
                .load("POST", url)
                .addHeaders(AegeanApi.getHeaders())
                .setBodyParameters(body)
                .`as`(type)
            continuation.invokeOnCancellation { task.cancel() }
            task.setCallback { e, result ->
                if (e != null || result == null) continuation.resumeWithException(e ?: IllegalStateException("Empty OTP response"))
                else continuation.resume(result)
            }
        }
}
