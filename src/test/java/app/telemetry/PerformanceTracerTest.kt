/*
 * Checks when the dashboard performance trace starts and stops. It does this directly through
 * PerformanceTracer's URL and progress calls, and through the tab activity, whose miles-and-bonus
 * WebView drives the same trace through its page callbacks. Traces are looked up in
 * FirebasePerformance by name and measured by their start and stop counts.
 */
package app.telemetry

import testsupport.StartedAppTest

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import app.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.jalvalor.android.core.ui.MainTabBarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class PerformanceTracerTest : StartedAppTest() {

    @Test
    fun dashboardTraceRunsFromItsPageUntilTheFullLoad() {
        val context = RuntimeEnvironment.getApplication()
        val tracer = PerformanceTracer(context)
        val url = "https://example.test/miles/" + context.getString(R.string.PERF_DASHBOARD_KEYWORD)
        // The trace is looked up after the tracer is built, so the last trace with this name is
        // the newest one.
        val trace = FirebasePerformance.getInstance().traces.last { it.name == "MAB_DASHBOARD" }

        tracer.startDashboardTrace("https://example.test/home")
        // Two start calls, one of them on a URL without the dashboard keyword, leave a single
        // start.
        tracer.startDashboardTrace(url)
        // Progress 80 is not a full load, so the trace keeps running; progress 100 below stops it.
        tracer.stopDashboardTrace(url, 80)
        assertEquals(1, trace.starts)
        assertEquals(0, trace.stops)

        tracer.stopDashboardTrace(url, 100)
        assertEquals(1, trace.stops)
    }

    /** The app's opening with no important message reports none; its miles-and-bonus tab times its page's load. */
    @Test
    fun appOpeningReportsNoMessageAndMilesAndBonusTabTimesItsPage() {
        val events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events
        // Cleared so that events logged by earlier tests cannot match the check below.
        events.clear()
        val traces = FirebasePerformance.getInstance().traces.filter { it.name == "MAB_DASHBOARD" }
        // Sums the starts and stops over every trace with that name, so the check does not depend
        // on which trace object the activity's tracer uses.
        fun count() = traces.sumOf { it.starts } to traces.sumOf { it.stops }
        val before = count()
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        // Runs the main-thread work posted during the activity's start before the events are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.toString(), events.none { it.second.getString("category") == "Important Message" })

        // Child 2 of the bottom navigation is the miles-and-bonus tab.
        activity.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The device's WebView reports the page's start and full load (Robolectric's loads nothing).
        val page = activity.findViewById<WebView>(R.id.home_miles_bonus_webview)
        // Calls the client's callbacks with the URL the WebView was last told to load, in the
        // order a device WebView reports a load.
        shadowOf(page).webViewClient.onPageStarted(page, shadowOf(page).lastLoadedUrl, null)
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        // (the fragment's client and the app's client it extends both stop it)
        assertEquals(before.first + 1, count().first)
        assertTrue(count().second > before.second)
    }
}
