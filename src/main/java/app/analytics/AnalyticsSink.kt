package app.analytics

import android.webkit.WebView

/**
 * This interface represents a sink where analytics data can be sent to.
 */
interface AnalyticsSink {

    /**
     * Tracks which screen the app is currently on.
     *
     * @param screenName The name of the screen to log analytics against.
     */
    fun trackScreen(screenName: String?)

    /**
     * Takes the same AnalyticsEvent type that trackers receive, so events can be passed through
     * unchanged.
     */
    fun handleEvent(event: AnalyticsTracker.AnalyticsEvent)

    fun attachWebView(webView: WebView)
}
