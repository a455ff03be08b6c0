package app.state

/**
 * Represents the outcome of a UI operation.
 */
sealed class Outcome : UiState() {

    /**
     * Outcomes extend UiState, so they print and hash by class name as well.
     */
    object Pending : Outcome()

    object Done : Outcome()

    object Cancelled : Outcome()

    object Failed : Outcome()
}
