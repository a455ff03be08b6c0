/*
 * Turns app events and screen views into Firebase Analytics log calls through the telemetry
 * tracker. An event becomes a bundle of category, action, label and its non-empty dimensions,
 * logged under its action label. A screen becomes a standard screen_view event. Both paths return
 * early while isDebugMode is false.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The tracker the app uses: screens and events go to Firebase Analytics through
 * app.telemetry.AnalyticsTracker, while the analytics setting is on.
 */
class DefaultScreenTracker(context: Context) : AbstractScreenTracker() {

    private val tracker = app.telemetry.AnalyticsTracker(context)

    /**
     * Delegates to the base tracker's reportEvent.
     */
    override fun handleEvent(event: AnalyticsEvent) = reportEvent(event)

    override fun processEvent(analyticsEvent: AnalyticsEvent) {
        if (!isDebugMode()) return
        val bundle = Bundle()
        bundle.putString("category", analyticsEvent.category.label)
        bundle.putString("action", analyticsEvent.action.label)
        bundle.putString("label", analyticsEvent.label)
        listOf(analyticsEvent.dimension1, analyticsEvent.dimension2, analyticsEvent.dimension3,
            analyticsEvent.dimension4, analyticsEvent.dimension5).forEachIndexed { i, value ->
            if (value.isNotEmpty()) bundle.putString("dimension${i + 1}", value)
        }
        tracker.logEvent(analyticsEvent.action.label, bundle)
    }

    override fun handleScreen(screenName: String) {
        if (!isDebugMode()) return
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        tracker.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
