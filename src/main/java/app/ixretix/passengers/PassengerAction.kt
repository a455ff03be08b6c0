package app.ixretix.passengers

/**
 * Separates the done button from the skip button.
 */
enum class PassengerAction {
    DONE_BUTTON, SKIP_BUTTON
}
