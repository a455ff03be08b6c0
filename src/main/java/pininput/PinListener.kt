package pininput

/**
 * A PIN view listener that takes the whole PIN once its four digits are in (CustomPinView's
 * onPinChanged); the keyboard's Done adds nothing.
 */
interface PinListener : app.pin.PinListener {
    fun onPinEntered(pin: String)

    override fun onPinChanged(pin: String) = onPinEntered(pin)

    override fun onDone() {}
}
