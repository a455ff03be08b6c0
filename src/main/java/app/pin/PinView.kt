/*
 * Declares the two callbacks a PIN view implements, plus the single PinMode value.
 */
package app.pin

/** A PIN entry view that a PinTextWatcher reports to. */
interface PinView {
    fun setImeActionDone(isLast: Boolean)
    fun onDigitCountChanged(digitCount: Int)
}

enum class PinMode { PIN_VIEW }
