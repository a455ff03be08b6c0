/*
 * Sends the field's length to the PinView after every edit, so the view gets the count but never
 * the digits. A null Editable counts as zero.
 */
package app.pin

import android.text.Editable
import android.text.TextWatcher

/** Reports the number of typed digits of a PIN field to its PinView. */
class PinTextWatcher(private val pinView: PinView, private val mode: PinMode) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        pinView.onDigitCountChanged(s?.length ?: 0)
    }
}
