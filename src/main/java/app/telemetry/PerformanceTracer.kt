/*
 * Times two screens with Firebase Performance traces by matching page URLs against keywords from
 * string resources. Each start method starts its trace only for a URL holding its keyword, and
 * each stop method stops it only when progress is exactly 100.
 */
package app.telemetry

import android.content.Context
import app.R
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance

class PerformanceTracer(private val context: Context) {
    private val milesText = context.getString(R.string.PERF_DASHBOARD_KEYWORD)
    private val profilePath = context.getString(R.string.PERF_MY_PROFILE_KEYWORD)
    private val dashboardTrace = Firebase.performance.newTrace("MAB_DASHBOARD")
    private val profileTrace = Firebase.performance.newTrace("MY_PROFILE")

    fun startDashboardTrace(url: String) {
        if (url.contains(milesText)) {
            dashboardTrace.start()
        }
    }

    fun startProfileTrace(url: String) {
        // URLs containing '#' are ignored for the profile trace, both here and in
        // stopProfileTrace, so a profile URL with a fragment neither starts nor stops it.
        if (url.contains(profilePath) && !url.contains("#")) {
            profileTrace.start()
        }
    }

    fun stopDashboardTrace(url: String, newProgress: Int) {
        if (url.contains(milesText) && newProgress == 100) {
            dashboardTrace.stop()
        }
    }

    fun stopProfileTrace(url: String, newProgress: Int) {
        if (url.contains(profilePath) && !url.contains("#") && newProgress == 100) {
            profileTrace.stop()
        }
    }
}
