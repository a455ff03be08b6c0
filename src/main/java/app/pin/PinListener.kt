/*
 * Only onPinEntered must be implemented; cancel and done default to doing nothing.
 */
package app.pin

/** Receives what is typed into a PIN view. */
interface PinListener {
    fun onPinEntered(pin: String)
    fun onPinCancelled() {}
    fun onDone() {}
}
