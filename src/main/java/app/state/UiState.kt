/*
 * Sealed screen states. toString returns the simple class name, and hashCode is derived from it.
 */
package app.state

/**
 * Represents UI screen's state.
 */
sealed class UiState {

    object Filled : UiState()

    object Empty : UiState()

    override fun hashCode() = toString().hashCode()

    override fun toString(): String {
        return this::class.simpleName!!
    }

}
