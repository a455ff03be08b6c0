/*
 * Runs one end-to-end test of the push SDK inside the started app. First it seeds the backend's
 * "push" object with a form, an in-app message rule and a config override. Then it logs in through
 * the quick-login screen and waits on that same object for the device registration, the applied
 * config, the crash report and the tapped engagement. Every result is awaited with waitFor instead
 * of being read once. The finally block logs the account out even if a step throws.
 */
package com.evdenor.manager

import testsupport.PlayServicesStandIn
import testsupport.StartedAppTest

import account.AccountRepository
import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.startup.InitializationProvider
import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.login.MyAegeanLoginActivity
import com.jalvalor.android.notifications.AegeanMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import res.R

/**
 * The push SDK from the app, on a device with Play services (their stand-in; this class has its own sandbox, so the
 * SDK and WorkManager, process singletons, belong to its one test's Application): the SDK the quick login starts
 * registers the device; at the app's next opening an in-app message the SDK fetches for that event shows; a push
 * addressed to the SDK becomes its notification, whose tap reports the engagement. The SDK applies the config its
 * server serves, and uploads the crash traces it kept at the app's opening.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp", shadows = [PlayServicesStandIn.Availability::class, PlayServicesStandIn.Messaging::class])
class PushSdkFromAppTest : StartedAppTest() {
    /**
     * This is a getter, so each use reads the current Application of this class's sandbox.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Returns the backend's "push" object, creating and storing an empty one on first use, so the
     * seeding below and the later reads share one object. The cast fails if a non-object is stored
     * under that key.
     */
    private fun push() = backend.data().computeIfAbsent("push") { JsonObject() } as JsonObject

    @Test
    fun sdkRegistersShowsInAppMessagesAndReportsPushTaps() {
        // The app's default process is named as its package, as on a phone (Robolectric leaves it unset).
        app.applicationInfo.processName = app.packageName
        // Robolectric starts no content providers: WorkManager starts as the manifest's androidx.startup provider does.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.jalvalor.android.androidx-startup")
        // The permission is granted before any screen starts, so it is already held when the push
        // arrives later.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The server's message for the app's opening (offsets "+0000": Robolectric's JVM parses no "+00:00").
        push().add("forms", JsonObject().apply { addProperty("gate-offer", "<html><body>Lounge access at gate B12</body></html>") })
        // The rule ties the message to $ExplicitAppOpen inside a start/expiry window around now.
        // ${'$'} writes a literal dollar sign, which a raw Kotlin string would otherwise read as a
        // template. action_uri points at the "gate-offer" form seeded above and is URL-encoded
        // because it sits inside another URI's query.
        push().add("iam", JsonParser.parseString("""{"next_req_time":"2099-01-01T00:00:00+0000","event_actions":[{"ei":"iam-43",
            "p_event_action":{"event_type":"${'$'}ExplicitAppOpen","start_ts":"2020-01-01T00:00:00+0000",
            "expiry_ts":"2099-01-01T00:00:00+0000","action_uri":"pio-localAppKey://show_iam?style=fullscreen&url=${
            Uri.encode(backend.url() + "evdenor/forms?f=gate-offer")}"}}]}"""))
        // The server's config for the app (served at the SDK's config fetch) names another RI app id than the asset's.
        push().getAsJsonObject("config").getAsJsonObject("evdenor").addProperty("riAppId", "ri-app-of-the-server")
        // The repository is taken before login so that the finally block logs out that same
        // instance.
        val account = AccountRepository.instance
        setUpQuickLogin()
        try {
            // The login's end starts the SDK (flight tracking), which registers the device and its token.
            val login = Robolectric.buildActivity(MyAegeanLoginActivity::class.java).setup().get()
            // Drains the main looper so the login screen's queued start-up work runs before the
            // PIN is typed.
            shadowOf(Looper.getMainLooper()).idle()
            login.findViewById<EditText>(R.id.enter_pin_et).setText("2468")
            // Looks up the entry under the SDK's own device id. The safe calls yield null until
            // the server has stored it.
            fun device() = push().getAsJsonObject("devices")?.getAsJsonObject(PushDeviceManager.INSTANCE.deviceId)
            // Waits for the entry to carry libv, not merely to exist.
            waitFor("the SDK server registers the device") { device()?.has("libv") == true }
            // dt must equal the token that the Play services messaging shadow hands out.
            assertEquals(PlayServicesStandIn.TOKEN, device()!!["dt"].asString)
            // riAppId changes from the asset's value to the server's, which proves the fetched
            // config was applied.
            waitFor("the SDK applies the server's config") { SdkConfigManager.INSTANCE.riAppId == "ri-app-of-the-server" }
            // An exception the SDK caught is kept as a crash trace, uploaded at the app's next opening; a trace kept
            // earlier that was cut off while written does not hold it back.
            java.io.File(app.filesDir, "old.piotrace").writeText("{\"crashId\":\"old\"")
            // The file written just above is a JSON fragment with no closing brace. Recording a
            // fresh exception after it checks that "trace-43" still uploads past that broken
            // trace.
            CrashReporter.getInstance(app).recordException(IllegalStateException("trace-43"), Thread.currentThread())

            // Opening the app fetches the in-app message for the opening, which shows its form.
            Robolectric.buildActivity(MainTabBarActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
            // Declared outside the loop because each pass drains the started intents. A match
            // found on one pass must survive later passes that find none.
            var shown: Intent? = null
            waitFor("the in-app message's screen") {
                // generateSequence stops at the first null, so each pass consumes every intent
                // started so far and discards intents for other screens.
                shown = generateSequence { shadowOf(app).nextStartedActivity }
                    .firstOrNull { it.component?.className == EvdeNorMessageViewActivity::class.java.name } ?: shown
                shown != null
            }
            // Robolectric does not launch started activities itself, so the message screen is
            // built from the captured intent.
            val screen = Robolectric.buildActivity(EvdeNorMessageViewActivity::class.java, shown).setup().get()
            val root = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            // The content root's first child is the WebView. It must have received exactly the
            // HTML seeded under "forms" through loadDataWithBaseURL.
            assertEquals("<html><body>Lounge access at gate B12</body></html>", shadowOf(root.getChildAt(0) as WebView).lastLoadDataWithBaseURL.data)
            // Checked only after the app opening, since kept traces upload at that point.
            waitFor("the SDK server keeps the crash trace") { push().getAsJsonArray("crashReports")?.toString()?.contains("trace-43") == true }

            // A push addressed to the SDK becomes its notification; its tap reports the engagement.
            val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf("rsys_src" to "orcl",
                "title" to "Gate change", "alert" to "Flight A3 600 now boards at gate B12", "ei" to "engagement-42")).build()
            // The service is created and called directly, which delivers the message without a
            // real sender.
            Robolectric.buildService(AegeanMessagingService::class.java).create().get().onMessageReceived(message)
            val shade = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            // Finds the notification by title rather than by index, so other posted notifications
            // do not matter.
            fun notification() = shade.allNotifications.firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Gate change" }
            waitFor("the SDK's notification") { notification() != null }
            assertEquals("Flight A3 600 now boards at gate B12", notification()!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            // savedIntent is the Intent the PendingIntent wraps. The tap is replayed below by
            // starting that activity, because the PendingIntent is never sent.
            val tap = shadowOf(notification()!!.contentIntent).savedIntent
            assertEquals(EvdeNorActivityLauncher::class.java.name, tap.component?.className)
            // Starting the launcher with the tap's intent is what must produce the engagement
            // awaited next.
            Robolectric.buildActivity(EvdeNorActivityLauncher::class.java, tap).setup()
            waitFor("the SDK server keeps the engagement") {
                push().getAsJsonArray("engagements")?.any { it.asJsonObject["ei"]?.asString == "engagement-42" } == true
            }
        } finally {
            // Logs out on every path, so the login does not outlast this test.
            account.unsubMabAndLogOut()
        }
    }
}
