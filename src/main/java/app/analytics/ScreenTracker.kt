/*
 * A contract for receiving shown screens, either wrapped in a ScreenEvent or as a nullable name,
 * and for resetting what was already sent.
 */
package app.analytics

/**
 * Receives the screens the app shows. clearEvents ends a tracking session: events already sent
 * count as new again.
 */
interface ScreenTracker {

    fun handleEvent(screen: ScreenEvent)

    fun trackScreen(screen: String?)

    fun clearEvents()
}
