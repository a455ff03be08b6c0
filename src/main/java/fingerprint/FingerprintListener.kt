/*
 * Callbacks for fingerprint outcomes: a match, failed attempts, the negative button, cancellation,
 * lockout, help, errors, and PIN or fingerprint fallbacks and reset.
 */
package fingerprint

/** Outcomes of a FingerprintDialog; onResetPinRequested is a recognised fingerprint. */
interface FingerprintListener {
    fun onResetPinRequested()
    fun onPinFallback(message: String)
    fun onFingerprintNegative()
    fun onFingerprintFallback()
    fun onFingerprintFailed()
    fun onFingerprintCancelled()
    fun onFingerprintHelp(helpCode: Int, helpString: CharSequence)
    fun onFingerprintError(errorCode: Int, errString: CharSequence)
    fun onFingerprintLockout()
    fun onFingerprintReset()
}
