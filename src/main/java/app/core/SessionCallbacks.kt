package app.core

/**
 * Callbacks for session start, stop and reset.
 */
interface SessionCallbacks {

    fun onStart()

    fun onStop()

    fun onReset()
}
