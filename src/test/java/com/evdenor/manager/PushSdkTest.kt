package com.evdenor.manager

import testsupport.StartedAppTest

import android.os.Looper
import backend.StandInBackend
import com.google.gson.JsonObject
import com.jalvalor.android.notifications.AegeanMessagingService
import core.RegionEvent
import core.TrackingListener
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The push SDK the app's messaging service hands a new token to sends it to its server with the device id. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class PushSdkTest : StartedAppTest() {
    private fun devices() = (backend.data()["push"] as JsonObject?)?.getAsJsonObject("devices")

    @Test
    fun newTokenReachesTheSdkServer() {
        val service = Robolectric.buildService(AegeanMessagingService::class.java).create().get()
        // One sandbox serves the run's test classes: an SDK an earlier class started keeps that class's backend
        // address; it applies the app's config (asset evdenor_config.json) again.
        val config = RuntimeEnvironment.getApplication().assets.open("evdenor_config.json").reader().readText()
        EvdeNorManager.getInstance(service)
        SdkConfigManager.INSTANCE.applyConfig(PushConfig(config))

        service.onNewToken("sdk-token-42")
        waitFor("the SDK server keeps the token") { devices()?.has(PushDeviceManager.INSTANCE.deviceId) == true }
        assertEquals("sdk-token-42", devices()!!.getAsJsonObject(PushDeviceManager.INSTANCE.deviceId)["dt"].asString)
    }

    /** The SDK on the Application, with the app's config applied again as in [newTokenReachesTheSdkServer]. */
    private fun startSdk(): EvdeNorManager {
        val app = RuntimeEnvironment.getApplication()
        val sdk = EvdeNorManager.getInstance(app)
        SdkConfigManager.INSTANCE.applyConfig(PushConfig(app.assets.open("evdenor_config.json").reader().readText()))
        return sdk
    }

    @Test
    fun linkOpenedWithTheFeatureFlagOnReachesTheTrackingListener() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceStore(app).putBoolean("executeRsysWebUrl", true)
        val links = mutableListOf<String?>()
        DeepLinkHandler.getInstance(app).addTrackingListener(object : TrackingListener {
            override fun onEvent(engagementId: String?, value: String?) { links.add("failed: $value") }
            override fun onEventDetailed(engagementId: String?, buttonId: String?, eventType: String?) { links.add(engagementId) }
        })
        DeepLinkHandler.getInstance(app).openUrl("jalvalor://trips")
        assertEquals(listOf<String?>("jalvalor://trips"), links)
    }

    @Test
    fun registrationTheServerRejectedIsSentAgainAtTheNextRegister() {
        val app = RuntimeEnvironment.getApplication()
        startSdk()
        // As on a phone: the installed app has a version name (this build's manifest sets none), and the app has given
        // the SDK its user's id.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "4.2"
        UserInfo.INSTANCE.setUserId("maria.p@example.com")
        val reg = "/evdenor/localAccountToken/localAppKey/reg"
        val keep = backend.handler("POST", reg)
        val answers = CopyOnWriteArrayList<Int>()
        // The server rejects the second registration it is sent and keeps the others.
        backend.route("POST", reg) { request, data ->
            (if (answers.size == 1) StandInBackend.Reply(400, "{}") else keep.handle(request, data)).also { answers.add(it.status) }
        }
        // As the SDK's FCM worker does with each token it gets: the token is stored, then the device registered.
        PushDeviceManager.INSTANCE.setRegistrationKey("reg-token-1")
        RegistrationManager.INSTANCE.register()
        PushDeviceManager.INSTANCE.setRegistrationKey("reg-token-2")
        RegistrationManager.INSTANCE.register()
        waitFor("the second registration is answered") { answers.size == 2 }
        waitFor("the rejected registration is sent again") { RegistrationManager.INSTANCE.register(); answers.size == 3 }
        assertEquals(listOf(200, 400, 200), answers)
        backend.route("POST", reg, keep)
    }

    @Test
    fun batchTheServerFailsToTakeIsKeptForTheNextSync() {
        val app = RuntimeEnvironment.getApplication()
        val sdk = startSdk()
        backend.route("POST", "/evdenor/localAccountToken/localAppKey/rei") { _, _ -> StandInBackend.Reply(503, "{}") }
        // A geofence entry is stored and starts the sync of the stored events.
        sdk.trackEvent(RegionEvent.GEOFENCE_ENTRY.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        waitFor("the server's answer is handled") {
            !AppStateTracker.INSTANCE.hasPendingEvents() || DatabaseHelper.getInstance(app).hasRows("batches")
        }
        assertTrue("the events wait for the next sync", AppStateTracker.INSTANCE.hasPendingEvents())
    }
}
