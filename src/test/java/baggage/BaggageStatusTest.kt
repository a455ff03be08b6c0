package baggage

import testsupport.StartedAppTest

import android.os.Looper
import app.core.DefaultBaseComponents
import backend.StandInBackend
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.mbp.data.MBPDao
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime
import kotlin.concurrent.thread

/** Baggage status (issue 16) through the repository the view model uses, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class BaggageStatusTest : StartedAppTest() {
    /** Fetches for the boarding-pass ids on another thread, running the main looper (Ion's callbacks) meanwhile. */
    private fun fetch(vararg ids: String): BaggageStatusResult {
        assertTrue(RuntimeEnvironment.getApplication() is AegeanApp)
        val flights = ids.map { id -> MBPDao().apply { mbpId = id } }
        var result: BaggageStatusResult? = null
        val worker = thread { result = runBlocking { DefaultBaseComponents.createRequestFactory().fetchForFlights(flights) } }
        val deadline = System.currentTimeMillis() + 20_000
        while (worker.isAlive && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result ?: throw AssertionError("no answer")
    }

    private val stored = listOf(
        Triple("0390222222", "Arrived", OffsetDateTime.parse("2024-05-01T13:00+01:00")),
        Triple("0390111111", "Loaded", OffsetDateTime.parse("2024-05-01T10:00+02:00")),
        Triple("0390111111", "Checked in", OffsetDateTime.parse("2024-05-01T09:00+02:00")))

    private fun List<BaggageStatus>.summary() = map { Triple(it.tagNumber, it.statusDescription, it.latestStatusDateTime) }

    @Test
    fun storedBagComesBackParsedNewestFirst() {
        val result = fetch("MBP-1001")
        assertNull(result.error)
        assertEquals(stored, result.items.summary())
        val arrived = result.items[0]
        assertEquals("LHR", arrived.station)
        assertEquals(StatusColor.Red, arrived.statusCategory)
        assertEquals("A3 601", arrived.flightNumber)
        assertTrue(arrived.outbound)
        assertEquals(StatusColor.Yellow, result.items[1].statusCategory)

        val unknown = fetch("MBP-9999")
        assertNull(unknown.error)
        assertTrue(unknown.items.isEmpty())
    }

    @Test
    fun lastCachedAnswerIsShownWhenTheBackendIsDown() {
        assertEquals(stored, fetch("MBP-1001").items.summary())
        val url = backend.url()
        backend.stop()
        try {
            assertTrue(runCatching { java.net.URL(url).openStream().close() }.isFailure)
            val result = fetch("MBP-1001")
            assertNull(result.error)
            assertEquals(stored, result.items.summary())
        } finally {
            backend = StandInBackend.startForApp()
        }
    }
}
