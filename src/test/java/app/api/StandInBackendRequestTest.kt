package app.api

import android.app.Application
import android.os.Looper
import backend.StandInBackend
import com.google.gson.JsonParser
import com.jalvalor.android.kill_switch.data.KillSwitchResponse
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandInBackendRequestTest {
    private lateinit var backend: StandInBackend

    @Before
    fun startBackend() {
        backend = StandInBackend.startForApp()
    }

    @After
    fun stopBackend() {
        backend.stop()
        System.clearProperty(Endpoints.BASE_PROPERTY)
        Endpoints.initialize(null)
    }

    @Test
    fun killSwitchConfigIsFetchedFromTheBackendThroughEndpointsAndParsed() {
        backend.data()["killswitch"] = JsonParser.parseString(
            """{"success": {"title": "Update", "detailedMessage": "Please update",
               "minimumRequiredVersion": {"google": 31, "huawei": 29, "ios": 30},
               "storeUrls": {"google": "market://details?id=x", "huawei": "", "ios": ""}}}"""
        )
        val uri = ServiceUrls.KillSwitchConfigUrl().build()
        assertEquals(backend.url() + "ws/api/v1/mobileapp/killswitch", uri.toString())

        var response: Response<KillSwitchResponse>? = null
        var error: Exception? = null
        Ion.with(RuntimeEnvironment.getApplication())
            .load(uri.toString())
            .`as`(KillSwitchResponse::class.java)
            .withResponse()
            .setCallback { e, r -> error = e; response = r }
        // Ion answers on the main looper, which Robolectric runs only when idled.
        val deadline = System.currentTimeMillis() + 10_000
        while (response == null && error == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertNull(error)
        assertEquals(200, response!!.headers.code())
        val success = response!!.result.success
        assertEquals(31, success.minimumRequiredVersion.google)
        assertEquals("Update", success.title)
        assertEquals("market://details?id=x", success.storeUrls.google)
    }
}
