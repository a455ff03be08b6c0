package app.telemetry

import android.app.Application
import app.R
import com.google.firebase.perf.FirebasePerformance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PerformanceTracerTest {

    @Test
    fun dashboardTraceRunsFromItsPageUntilTheFullLoad() {
        val context = RuntimeEnvironment.getApplication()
        val tracer = PerformanceTracer(context)
        val url = "https://example.test/miles/" + context.getString(R.string.PERF_DASHBOARD_KEYWORD)
        val trace = FirebasePerformance.getInstance().traces.last { it.name == "MAB_DASHBOARD" }

        tracer.startDashboardTrace("https://example.test/home")
        tracer.startDashboardTrace(url)
        tracer.stopDashboardTrace(url, 80)
        assertEquals(1, trace.starts)
        assertEquals(0, trace.stops)

        tracer.stopDashboardTrace(url, 100)
        assertEquals(1, trace.stops)
    }
}
