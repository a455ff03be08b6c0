/*
 * Drives the real app under Robolectric. It fakes a charged battery and an HTTP agent, then starts
 * the messaging service so the analytics collector comes up. It points that collector at this
 * app's endpoint configuration, shortens its timers and clears old events. Finally it opens the
 * main tab screen and waits until the test backend has received a batch naming it.
 */
package analytics.core

import testsupport.StartedAppTest

import android.content.Intent
import android.os.BatteryManager
import com.google.gson.JsonArray
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.notifications.AegeanMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * From the app: the push SDK the app's messaging service starts brings up the analytics collector on the
 * Application; the screens the app then opens are tracked, and reach the collector of the app's configuration
 * (ora_dc_end_point_config) in a gzip batch.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class AppCollectorTest : StartedAppTest() {
    @Test
    fun screensTheAppOpensReachTheConfiguredCollector() {
        val app = RuntimeEnvironment.getApplication()
        // The phone's runtime names its HTTP agent (the collector stamps it on each screen's event; Robolectric sets
        // none) and its battery is charged (the collector holds events back below 20 %).
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // The agent is set only when absent, so a value the runtime already has is kept. The
        // battery broadcast above is sticky, so receivers registered later still get it.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        Robolectric.buildService(AegeanMessagingService::class.java).create().get().onNewToken("token-44")
        // One sandbox serves the run's test classes: a collector an earlier class started keeps that class's
        // Application and settings; it is bound to this one and reads this app's configuration again.
        DataCollector.setApplication(app)
        val collector = DataCollector.getInstance()
        collector.config.refreshAllConfigs()
        collector.config.onConfigKeyChanged("ora_dc_end_point_config")
        // This check shows the collector reads this app's configuration before any event is sent.
        assertEquals("${backend.url()}collector", collector.config.collectionEndpoints[0].baseUrl)
        // Short send and battery check intervals instead of the SDK's minute and five minutes.
        assertTrue(collector.config.setConfigValue("ora_dc_send_interval_millis", "200", true))
        assertTrue(collector.config.setConfigValue("ora_dc_battery_check_millis", "1", true))
        // Trims as many events as are stored, so the batches checked below hold only events from
        // this run.
        collector.store.trimEvents(collector.store.storedCount)
        // A screen view the host reports through the SDK is stored with a null page topic (wt.pi); it and the
        // events stored after it still go out.
        collector.trackScreenView("Host splash", null, null)

        Robolectric.buildActivity(MainTabBarActivity::class.java).setup()
        // Polls until the backend's collector entry mentions the tab activity, so the cast and the
        // check below see a batch.
        waitFor("the app's screens reach the collector") { backend.data()["collector"]?.toString()?.contains("MainTabBarActivity") == true }
        val batches = backend.data()["collector"] as JsonArray
        // Passing the batches as the message prints them if the host screen view is missing.
        assertTrue(batches.toString(), batches.toString().contains("Host splash"))
    }
}
