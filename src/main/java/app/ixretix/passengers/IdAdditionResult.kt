/*
 * Two outcomes of adding an ID, which the wallet view model branches on.
 */
package app.ixretix.passengers

enum class IdAdditionResult {
    SUCCESS_STATE, ERROR_STATE
}
