/*
 * Carries a screen's name, which may be null, to a ScreenTracker.
 */
package app.analytics

class ScreenEvent(val screenName: String?)
