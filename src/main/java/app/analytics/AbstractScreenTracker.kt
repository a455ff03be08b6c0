/*
 * Turns screen and event notifications into calls on two abstract hooks. Screen names from
 * trackScreen get the selected language code appended before handleScreen, while WebView titles
 * are passed on unchanged, and null or empty names are dropped. sendEvent forwards each distinct
 * event once, until clearEvents empties the remembered list.
 */
package app.analytics

import android.webkit.WebView
import app.core.LocaleManager
import app.core.SettingsHelper

abstract class AbstractScreenTracker : CombinedTracker, ScreenTracker {


    override fun handleEvent(screen: ScreenEvent) {
        trackScreen(screen.screenName)
    }

    override fun trackScreen(screen: String?) = sendScreen(screen, true)

    override fun clearEvents() {
        events.clear()
    }

    override fun sendEvent(event: AnalyticsEvent) {
        // Compared with equals against every event seen since the last clearEvents.
        if (!events.contains(event)) {
            events.add(event)
            reportEvent(event)
        }
    }

    override fun attachWebView(webView: WebView) {
        bridge.fetchTitle(webView, { sendScreen(it, false) })
    }

    /**
     * Goes straight to processEvent and skips the duplicate check in sendEvent.
     */
    override fun reportEvent(analyticsEvent: AnalyticsEvent) = processEvent(analyticsEvent)

    protected abstract fun processEvent(analyticsEvent: AnalyticsEvent)

    protected abstract fun handleScreen(screenName: String)

    protected fun isDebugMode(): Boolean {
        return SettingsHelper.getInstance().isAnalyticsEnabled
    }

    private fun sendScreen(screen: String?, appendLocale: Boolean) {
        if (!screen.isNullOrEmpty()) {
            var newScreen: String = screen

            if (appendLocale) {
                val locale = LocaleManager.getInstance().getSelectedLanguage().code
                val separator = " - "
                // For example, "hp" with language code "en" becomes "hp - en".
                newScreen += separator + locale
            }

            handleScreen(newScreen)
        }
    }

    private val bridge = TitleBridge()

    private val events: MutableList<AnalyticsEvent> = mutableListOf()

}
