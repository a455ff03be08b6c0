package app.core

/**
 * Callbacks for session start, stop and reset.
 */
interface SessionCallbacks {

    fun onPopupClosed()

    fun onOpenProfile()

    fun onReset()
}
