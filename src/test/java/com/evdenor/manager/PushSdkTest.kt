package com.evdenor.manager

import testsupport.StartedAppTest

import com.google.gson.JsonObject
import com.jalvalor.android.notifications.AegeanMessagingService
import core.TrackingListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
}
