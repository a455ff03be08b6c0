/*
 * The constants are listed in the order the flow moves through them.
 */
package twofactor

/**
 * The steps of changing the PIN in settings: verify the current PIN, enter a new one, confirm it.
 */
enum class PinState {
    EXISTING_PIN_ENTER,
    NEW_PIN_ENTER,
    NEW_PIN_CONFIRM
}
