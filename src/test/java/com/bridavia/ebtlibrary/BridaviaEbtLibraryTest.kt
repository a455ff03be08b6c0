/*
 * Drives BridaviaEbtLibrary end to end under Robolectric against an EbtBackendStandIn server and a
 * BagTagStandIn tag that every test creates and tearDown stops. setUp grants permissions, makes
 * the tag advertise, builds the library on a context pointing at the server's url, and starts an
 * activity; each test then runs preflight first. Library callbacks fill the shared progress list
 * and error field, which await polls while pumping the main looper. tearDown clears process-wide
 * state so the next test's init starts over.
 */
package com.bridavia.ebtlibrary

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Resources
import android.nfc.NfcAdapter
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.bridavia.ebtframework.R
import com.bridavia.ebtlibrary.exception.BluetoothTimeoutException
import com.bridavia.ebtlibrary.exception.UnauthorizedException
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.UpdateProgress
import com.bridavia.standin.ebt.BagTagStandIn
import com.bridavia.standin.ebt.EbtBackendStandIn
import com.bridavia.standin.ebt.ShadowLocationServices
import com.bridavia.standin.ebt.ShadowNfcTagTechnology
import java.util.Base64
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowLocationServices::class, ShadowNfcTagTechnology::class], instrumentedPackages = ["com.google.android.gms.location"])
class BridaviaEbtLibraryTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Field initializers run once per test, because JUnit builds a new test instance for each test
     * method, so every test gets its own started server and tag.
     */
    private val backend = EbtBackendStandIn().start()
    private val tag = BagTagStandIn()
    private lateinit var library: BridaviaEbtLibrary
    private lateinit var activity: AppCompatActivity
    private lateinit var device: BluetoothDevice

    /**
     * progress collects each UpdateProgress the running operation reports, and error holds the
     * last exception any onError callback passed; await reads both, and a non-null error ends its
     * wait with a failure.
     */
    private val progress = mutableListOf<UpdateProgress>()
    private var error: Exception? = null

    /** The host app's context; the library reads its server from R.string.bridavia_ebt_test_url: the stand-in backend. */
    private class BackendUrl(private val app: Context, private val url: String) : ContextWrapper(app) {
        /**
         * Returning this rather than the real application keeps the overridden getResources in
         * effect when the library asks its given context for the application context.
         */
        override fun getApplicationContext(): Context = this
        override fun getResources(): Resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int): String = if (id == R.string.bridavia_ebt_test_url) url else super.getString(id)
        }
    }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // The returned BluetoothDevice is kept so tagThatNeverConnectsTimesOut can extract its
        // shadow and stall the GATT connection.
        device = tag.advertise(app)
        library = BridaviaEbtLibrary.init(BackendUrl(app, backend.url))
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        if (!::library.isInitialized) return
        library.stopEbtDiscovery()
        library.disconnectBluetooth()
        tag.shutdown()
        backend.stop()
        // stopKoin clears the global Koin context, leaving none for the next test's init to find.
        stopKoin()
        // The library is a process-wide singleton; each test starts a new one.
        BridaviaEbtLibrary::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Clearing the static preflightData as well means a test that skips preflight cannot see
        // protocol data from an earlier test.
        BridaviaEbtLibrary.preflightData = null
        BridaviaEbtLibrary.reset()
    }

    /**
     * Polls done until it is true; each round first rethrows a recorded error as an
     * AssertionError's cause, fails once timeoutMs (10 seconds by default) has passed, runs every
     * due main-looper task, then sleeps 5 ms so background threads can move on.
     */
    private fun await(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            error?.let { throw AssertionError("$what failed", it) }
            if (System.currentTimeMillis() > end) throw AssertionError("$what: no result in time (progress $progress, tag got ${tag.writes})")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun preflight() {
        var ready = false
        // Success only sets the local flag; a failure lands in error, which makes await fail at
        // once instead of waiting out the timeout.
        library.preflight({ ready = true }, { error = it })
        await("preflight") { ready }
    }

    /**
     * Builds three dot-separated parts: a fixed first segment, the unpadded Base64url of a JSON
     * payload holding pnr and plate, and a fixed last segment; label("ABC123", "0390123456") gives
     * tag text starting "0390123456|ABC123|Athens".
     */
    private fun label(pnr: String, plate: String): String {
        val payload = """{"pnr":"$pnr","destinationName":"Athens","sequenceNumber":"012","licensePlateCode":"$plate",
            "flightdate":45,"flightdateYear":2027,"issuingStation":"LHR","flightData":"A3 601","passengerNameData":"DOE/JANE"}"""
        return "eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".c2ln"
    }

    private fun updateFirst(isClearing: Boolean) {
        // Clearing first matters when one test updates twice: clearEmptiesTheTag's second call
        // would otherwise find the first call's SUCCESS and return before the clear ran.
        progress.clear()
        library.updateFirstEbt(activity, { p, _ -> progress += p }, {}, onError = { error = it }, isClearing = isClearing)
        await(if (isClearing) "clear" else "update") { UpdateProgress.SUCCESS in progress }
    }

    @Test
    fun preflightFetchesTheProtocol() {
        preflight()
        assertEquals(EbtBackendStandIn.PROTOCOL_VERSION, BridaviaEbtLibrary.preflightData!!.protocol!!.version)
        assertTrue(library.doesEbtSupportNfc())
    }

    @Test
    fun discoveryFindsTheTag() {
        preflight()
        var found: List<DiscoveredEbt>? = null
        library.startEbtDiscovery(activity, { found = it }, {}, { error = it })
        await("discovery") { found != null }
        assertEquals(tag.address, found!!.first().deviceDescription.identifier)
        assertEquals(EbtBackendStandIn.DEVICE_TYPE, found!!.first().protocolDescription.deviceType)
    }

    @Test
    fun nfcReportsTheTagComingAndGoing() {
        preflight()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        var detected = false
        var lost = false
        library.startEbtDiscovery(activity, {}, { detected = true }, { error = it }, onNfcLost = { lost = true })
        tag.tap(app)
        await("NFC detection") { detected }
        assertTrue(!lost)
        tag.takeAway()
        await("NFC loss") { lost }
    }

    @Test
    fun updateWritesTheLabelToTheTagAndConfirms() {
        preflight()
        val labelData = label("ABC123", "0390123456")
        library.setEmailAddress("jane@example.com")
        library.setLabelData(labelData)
        updateFirst(isClearing = false)

        assertEquals(EbtBackendStandIn.labelText(labelData), tag.display)
        assertTrue(tag.display.startsWith("0390123456|ABC123|Athens"))
        assertEquals(labelData, backend.tags.getValue(tag.uid).labelData)
        assertEquals(87, backend.tags.getValue(tag.uid).battery)
        // distinct() collapses repeated reports of a stage while keeping first-seen order, so the
        // stages must appear exactly in this sequence, each at least once.
        assertEquals(listOf(UpdateProgress.CONNECTING, UpdateProgress.SENDING, UpdateProgress.VERIFYING, UpdateProgress.SUCCESS), progress.distinct())
        val info = library.updatedEbtInfoList.single()
        assertTrue(info.isSuccessful())
        assertEquals(tag.uid, info.deviceInfo!!.uid)
    }

    @Test
    fun clearEmptiesTheTag() {
        preflight()
        library.setEmailAddress("jane@example.com")
        library.setLabelData(label("XYZ789", "0390654321"))
        updateFirst(isClearing = false)
        assertTrue(tag.display.isNotEmpty())

        updateFirst(isClearing = true)
        assertEquals("", tag.display)
        assertNull(backend.tags.getValue(tag.uid).labelData)
    }

    @Test
    fun registerMarksTheOwnerAndLeavesNoStaleTimeout() {
        preflight()
        // Adding the token to the server's valid set first makes the backend accept token-1;
        // refusedRegistrationReachesOnError sends one it was never given.
        backend.validAccessTokens += "token-1"
        var lost = false
        library.registerEbt("token-1", activity, { p, _ -> progress += p }, {}, onError = { error = it }, onBluetoothLost = { lost = true })
        await("register") { UpdateProgress.SUCCESS in progress }
        assertEquals(EbtBackendStandIn.ownerMark("token-1"), tag.ownerMark)
        assertEquals("token-1", backend.tags.getValue(tag.uid).owner)

        // The script ended with a write: no timeout may fire afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS)
        // The sleep lets background threads post whatever the advanced clock set off, and the idle
        // that follows runs those posts before error and lost are checked.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(error)
        assertTrue(!lost)
    }

    @Test
    fun refusedRegistrationReachesOnError() {
        preflight()
        library.registerEbt("not-a-token", activity, { p, _ -> progress += p }, {}, onError = { error = it })
        // A hand-written loop replaces await here because await fails as soon as error is set, and
        // this test expects an error.
        val end = System.currentTimeMillis() + 10_000
        while (error == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        // The backend answers 401 (UnauthorizedException); getRegisterData hands it on as it is.
        assertTrue("got $error", error != null && error !is BluetoothTimeoutException)
        assertTrue("got $error", error is UnauthorizedException)
        assertNull(tag.ownerMark)
        assertNull(backend.tags[tag.uid]?.owner)
        assertTrue(!library.updatedEbtInfoList.single().isSuccessful())
    }

    @Test
    fun tagLostMidWriteTimesOut() {
        preflight()
        library.setEmailAddress("jane@example.com")
        library.setLabelData(label("ABC123", "0390123456"))
        var lost = false
        library.updateFirstEbt(activity, { p, _ ->
            progress += p
            // Taking the tag out of range from inside the progress callback cuts the link right as
            // SENDING is reported, before the write completes.
            if (p == UpdateProgress.SENDING) tag.inRange = false
        }, {}, onError = { error = it }, onBluetoothLost = { lost = true }, isClearing = false)
        // One deadline serves both loops below, so the whole test gets 10 seconds of wall time.
        val end = System.currentTimeMillis() + 10_000
        while (UpdateProgress.SENDING !in progress && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }
        // The sleep gives background work time to post, and 11 seconds of looper time then runs
        // any delayed callback scheduled after SENDING.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS)
        while (error == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        assertTrue("got $error", error is BluetoothTimeoutException)
        assertTrue(lost)
        assertNull(backend.tags.getValue(tag.uid).labelData)
    }

    @Test
    fun tagThatNeverConnectsTimesOut() {
        preflight()
        library.setEmailAddress("jane@example.com")
        library.setLabelData(label("ABC123", "0390123456"))
        // The scan finds the tag, but its link never comes up.
        val shadowDevice = Shadow.extract<ShadowBluetoothDevice>(device)
        shadowDevice.setGattConnectionInterceptor { }
        var lost = false
        library.updateFirstEbt(activity, { p, _ -> progress += p }, {}, onError = { error = it }, onBluetoothLost = { lost = true }, isClearing = false)
        val end = System.currentTimeMillis() + 10_000
        // Waiting for a BluetoothGatt to appear on the shadow makes sure the library has started
        // connecting, and so started any timeout, before the clock is advanced.
        while (shadowDevice.bluetoothGatts.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS)
        while (error == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        assertTrue("got $error", error is BluetoothTimeoutException)
        assertTrue(lost)
    }
}
