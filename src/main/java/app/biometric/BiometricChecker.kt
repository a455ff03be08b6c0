/*
 * Answers biometric login checks by asking BiometricManager whether weak-class biometrics can
 * authenticate. The returned status is reduced to booleans.
 */
package app.biometric

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK

/**
 * Whether the device can do a fingerprint (biometric) quick login, through androidx.biometric.
 */
object BiometricChecker {

    /**
     * Returns the object itself, for callers that expect an instance.
     */
    @JvmStatic
    val instance: BiometricChecker get() = this

    /**
     * A null context is treated as having no hardware, so every check then gives false.
     */
    private fun status(context: Context?): Int =
        if (context == null) BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
        else BiometricManager.from(context).canAuthenticate(BIOMETRIC_WEAK)

    /** The hardware is there, whether or not a fingerprint is enrolled. */
    @JvmStatic
    fun isSupported(context: Context?): Boolean = status(context).let {
        // NONE_ENROLLED also counts, so this is true when the hardware exists but nothing is
        // enrolled. Every other error gives false.
        it == BiometricManager.BIOMETRIC_SUCCESS || it == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    }

    /** The hardware is there and a fingerprint is enrolled. */
    @JvmStatic
    fun isFingerprintEnrolled(context: Context?): Boolean = status(context) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * This and the next two functions are the same check as isFingerprintEnrolled.
     */
    @JvmStatic
    fun isAvailable(context: Context?): Boolean = isFingerprintEnrolled(context)

    @JvmStatic
    fun canUseBiometrics(context: Context?): Boolean = isFingerprintEnrolled(context)

    fun isFingerprintAvailable(context: Context?): Boolean = isFingerprintEnrolled(context)
}
