/*
 * Wraps a BiometricPrompt built from PromptInfo by the nested Builder. startListening turns each
 * prompt outcome into one listener call. Success, failed attempts, the negative button,
 * cancellation, lockout and other errors are each mapped. The prompt is started on the main
 * executor, so callbacks arrive on the main thread.
 */
package fingerprint

import android.content.Context
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Fingerprint prompt (androidx.biometric BiometricPrompt) reporting to a FingerprintListener.
 * The context must be a FragmentActivity.
 */
class FingerprintDialog private constructor(private val context: Context, private val info: BiometricPrompt.PromptInfo) {

    fun startListening(listener: FingerprintListener) {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                // Every successful authentication reports through this method, whatever the result
                // carries.
                listener.onResetPinRequested()
            }

            override fun onAuthenticationFailed() {
                listener.onFingerprintFailed()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                when (errorCode) {
                    // Cancellation by the user or the system is reported the same way. Temporary
                    // and permanent lockout are also merged. Any other code passes through with
                    // its text.
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON -> listener.onFingerprintNegative()
                    BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_CANCELED -> listener.onFingerprintCancelled()
                    BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> listener.onFingerprintLockout()
                    else -> listener.onFingerprintError(errorCode, errString)
                }
            }
        }
        val executor = ContextCompat.getMainExecutor(context)
        // A context that is not a FragmentActivity throws ClassCastException here.
        val prompt = BiometricPrompt(context as FragmentActivity, executor, callback)
        // Posted: authenticate runs the activity's pending fragment transactions, which fails while a screen is still
        // being added (QuickLoginFragment starts it from onViewCreated).
        executor.execute { prompt.authenticate(info) }
    }

    /**
     * Each setter returns the builder for chaining. PromptInfo.Builder.build needs a title and,
     * without device-credential fallback, a non-empty negative button text, or it throws.
     */
    class Builder(private val context: Context) {
        private val builder = BiometricPrompt.PromptInfo.Builder()

        fun title(title: String) = apply { builder.setTitle(title) }
        fun subtitle(subtitle: String) = apply { builder.setSubtitle(subtitle) }
        fun description(description: String) = apply { builder.setDescription(description) }
        fun negativeButtonText(text: String) = apply { builder.setNegativeButtonText(text) }
        fun build() = FingerprintDialog(context, builder.build())
    }
}
