/*
 * Drives the bag-tag framework end to end in Robolectric against local servers: a DCS in the app's
 * backend data, an EBT backend and a simulated tag. Each test opens a framework screen, either
 * from the check-in page's call, from a host app's BridaviaEbtFramework calls, or via startCrew.
 * It then walks the navigation destinations with at(), which waits until both the NavController
 * and the shown fragment have reached a destination. Permission dialogs are answered by
 * grantRequested, and trips to the system settings are replayed by backFromSettings on the
 * controller that next() saved. tearDown stops the servers and resets the library singleton, the
 * system property and Koin, so each test starts from nothing.
 */
package bagtag

import testsupport.StartedAppTest

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import boardingpass.BoardingPassViewModel
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.ui.BridaviaDeregisterEbtActivity
import com.bridavia.ebtframework.ui.BridaviaFirmwareEbtActivity
import com.bridavia.ebtframework.ui.BridaviaImageEbtActivity
import com.bridavia.ebtframework.ui.BridaviaRegisterEbtActivity
import com.bridavia.ebtframework.ui.BridaviaUpdateEbtActivity
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import com.bridavia.standin.ebt.BagTagStandIn
import com.bridavia.standin.ebt.EbtBackendStandIn
import com.bridavia.standin.ebt.ShadowLocationServices
import com.bridavia.standin.ebt.ShadowNfcTagTechnology
import com.google.gson.JsonObject
import com.jalvalor.android.bridavia.BridaViaActivity
import com.jalvalor.android.healthcertificate.data.Passenger
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * The bag-tag framework started from the check-in web page's JS action startBridaViaSDK,
 * against the stand-in DCS routes, the stand-in EBT backend and the stand-in tag.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp", shadows = [ShadowLocationServices::class, ShadowNfcTagTechnology::class],
    instrumentedPackages = ["com.google.android.gms.location"])
class BagTagCheckInTest : StartedAppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Started when the test instance is built, so each test gets its own EBT backend, which
     * tearDown stops.
     */
    private val ebtBackend = EbtBackendStandIn().start()
    /**
     * The tag does not advertise until a test calls advertise, so scans before that find nothing.
     */
    private val tag = BagTagStandIn()
    /** The bar code data of the stored booking's pass, which the check-in page hands on. */
    private val bcbp = "M1PAPADOPOULOS/MARIA  EJV4K7Q ATHFCOJV 0650 161Y011A0001 100"

    @Before
    fun setUp() {
        // Hands the EBT backend's URL on through a system property, which tearDown clears again.
        System.setProperty("bridavia.ebt.base", ebtBackend.url)
        // Bluetooth is on; the tag advertises only when a test brings it in range.
        shadowOf((app.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager).adapter).setEnabled(true)
    }

    @After
    fun tearDown() {
        // The tag and the backend are shut down before the library is reset, so nothing the
        // library still holds can reach them.
        tag.shutdown()
        ebtBackend.stop()
        System.clearProperty("bridavia.ebt.base")
        // The library is a process-wide singleton holding the test's context and servers: each test starts a new one.
        BridaviaEbtLibrary::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // After the singleton field is nulled, preflightData and reset() clear the library's
        // remaining static state. stopKoin ends the global Koin context so that the next test's
        // app can start one again.
        BridaviaEbtLibrary.preflightData = null
        BridaviaEbtLibrary.reset()
        org.koin.core.context.stopKoin()
    }

    /** The screen [next] opened last, which the user can leave for the system settings and come back to. */
    private var opened: ActivityController<out Activity>? = null

    /**
     * Robolectric records started intents but does not launch them. This builds and sets up the
     * screen from the next started intent, after checking that its class is A. The controller is
     * kept in opened for backFromSettings.
     */
    private inline fun <reified A : Activity> next(from: Activity): A {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(A::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent).also { opened = it }.setup().get()
    }

    /**
     * Replays leaving for the system settings and coming back, through pause, stop, restart and
     * resume. It needs an earlier next(), and the !! fails when there has been none.
     */
    private fun backFromSettings() {
        opened!!.pause().stop().restart().resume()
        idle()
    }

    /** A host app's clear() of a tag. */
    private fun startClearing(): BridaviaUpdateEbtActivity {
        // A bare AppCompatActivity acts as the host app that calls the framework.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        BridaviaEbtFramework.init(host, "host-app").clear()
        return next<BridaviaUpdateEbtActivity>(host).also { idle() }
    }

    /** The check-in web page's own call hands the framework the checked-in passengers; the framework opens. */
    private fun startFromWebPage(): BridaviaUpdateEbtActivity {
        // The intent that the check-in page's startBridaViaSDK started must open BridaViaActivity,
        // which in turn starts the framework screen.
        val started = callFromCheckInPage("startBridaViaSDK")
        assertEquals(BridaViaActivity::class.java.name, started.component!!.className)
        val host = Robolectric.buildActivity(BridaViaActivity::class.java, started).setup().get()
        return next<BridaviaUpdateEbtActivity>(host).also { idle() }
    }

    /**
     * Runs only the main-looper work that is due now; unlike idleFor, it does not move the clock.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /**
     * Takes the first view in pre-order that has type V and passes which. It throws when no view
     * matches.
     */
    private inline fun <reified V : View> find(root: View, crossinline which: (V) -> Boolean): V =
        findAll(root).filterIsInstance<V>().first { which(it) }

    /**
     * Lists root first and then every descendant, depth first in child order.
     */
    private fun findAll(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { findAll(g.getChildAt(it)) } } ?: emptyList())

    private fun BridaviaUpdateEbtActivity.navHost() =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * Waiting only for the NavController's destination is not enough, because the fragment shown
     * can still be the previous one. The wait also needs the primary navigation fragment to have a
     * view and to be of the destination's class. On timeout the error names the destination
     * actually reached.
     */
    private fun BridaviaUpdateEbtActivity.at(destination: Int): Fragment {
        try {
            waitFor("destination ${resources.getResourceEntryName(destination)}") {
                navHost().navController.currentDestination?.id == destination &&
                    navHost().childFragmentManager.primaryNavigationFragment?.let { it.view != null &&
                        it.javaClass.name == (navHost().navController.currentDestination as FragmentNavigator.Destination).className } == true
            }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message}, at ${navHost().navController.currentDestination?.displayName}")
        }
        return navHost().childFragmentManager.primaryNavigationFragment!!
    }

    /**
     * Answers the last permission request as a user would: permissions named here are granted (0)
     * and all others are denied (-1). Example: grantRequested() with no arguments denies every
     * requested permission.
     */
    private fun BridaviaUpdateEbtActivity.grantRequested(vararg permissions: String) {
        val request = shadowOf(this).lastRequestedPermission
        shadowOf(app).grantPermissions(*permissions)
        // The system answers through Activity.dispatchRequestPermissionsResult, which ends the pending request first.
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.set(this, false)
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { if (request.requestedPermissions[it] in permissions) 0 else -1 })
        idle()
    }

    /** Terms and e-mail, then the permissions the user grants: the passengers' bags come from the DCS. */
    private fun BridaviaUpdateEbtActivity.toBoardingPasses(): View {
        // Fills the start screen's e-mail, accepts the terms and proceeds. The order matters,
        // since proceeding needs both.
        val start = at(R.id.destination_start).requireView()
        start.findViewById<EditText>(R.id.et_email).setText("maria@example.com")
        start.findViewById<View>(R.id.iv_accept_terms).performClick()
        start.findViewById<View>(R.id.btn_proceed).performClick()
        idle()

        // On this SDK level the framework asks for location first and then for Bluetooth scan and
        // connect. These are answered in that order.
        at(R.id.destination_enable_permissions).requireView().findViewById<View>(R.id.action_turn_on).performClick()
        grantRequested(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        grantRequested(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

        val passes = at(R.id.destination_ready_to_check_in_boarding_passes).requireView()
        // Bag rows appear only after the bags arrive from the DCS, so the wait covers that load.
        waitFor("bag row") { bagRows(passes).isNotEmpty() }
        return passes
    }

    /**
     * A bag row is a clickable view placed directly in layout_boarding_passes.
     */
    private fun bagRows(passes: View) = findAll(passes).filter { it.hasOnClickListeners() && it.parent == passes.findViewById(R.id.layout_boarding_passes) }

    /**
     * The label the DCS stored for the first bag of the pass with bar code data bcbp. This is the
     * value that the tag and the EBT backend must match.
     */
    private fun storedLabel() =
        (backend.data()["dcs"] as JsonObject).getAsJsonObject(bcbp).getAsJsonArray("bags")[0].asJsonObject.get("labelData")

    @Test
    fun checkInFromTheWebPageWritesTheTagAfterNoTagWasFoundThenClearsIt() {
        // Takes the full check-in path. The first scan finds no tag and the retry writes the
        // label; clearing from the profile menu then empties both the tag and the backend record.
        val activity = startFromWebPage()
        val passes = activity.toBoardingPasses()
        assertTrue(findAll(passes).any { it is TextView && it.text.toString() == "Bag 1" })
        bagRows(passes).single().performClick()

        val checkingIn = activity.at(R.id.destination_checking_bag_in).requireView()
        waitFor("checked in") { checkingIn.findViewById<View>(R.id.layout_bag_check_in_success).visibility == View.VISIBLE }
        val label = storedLabel().asString
        // Lets the success screen's delayed work run on the main looper, after which the flow is
        // expected at update_ebt.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

        // The tag is not in range: the scan ends without it.
        activity.at(R.id.destination_update_ebt)
        // Advances the main looper's clock so that the scan, with the tag still silent, can run
        // out and reach no_devices_found.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31))
        val noTag = activity.at(R.id.destination_no_devices_found).requireView()
        // The tag starts advertising before the retry, so the second scan finds it.
        tag.advertise(app)
        noTag.findViewById<View>(R.id.btn_try_again).performClick()

        val update = activity.at(R.id.destination_update_ebt).requireView()
        waitFor("tag written") { update.findViewById<View>(R.id.btn_close_framework).visibility == View.VISIBLE }
        // The tag shows the label text derived from the stored label, and the EBT backend records
        // that label under the tag's uid.
        assertEquals(EbtBackendStandIn.labelText(label), tag.display)
        assertTrue(tag.display.startsWith("0390654321|JV4K7Q|Rome"))
        assertEquals(label, ebtBackend.tags.getValue(tag.uid).labelData)
    
        // Back to the bags ("check in more bags"), then "clear tag" from the profile menu empties the tag.
        update.findViewById<View>(R.id.btn_check_in_more_bags).performClick()
        val passes2 = activity.at(R.id.destination_ready_to_check_in_boarding_passes).requireView()
        // The clear-tag entry sits in a popup window, so it is found through Robolectric's latest
        // popup and not in the activity's views.
        passes2.findViewById<View>(R.id.btn_profile).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.holder_clear_tag).performClick()
        val clearing = activity.at(R.id.destination_update_ebt).requireView()
        waitFor("tag cleared") { clearing.findViewById<View>(R.id.btn_close_framework).visibility == View.VISIBLE }
        // Once cleared, the tag shows nothing and the backend record has no label data.
        assertEquals("", tag.display)
        assertEquals(null, ebtBackend.tags.getValue(tag.uid).labelData)
    }

    /** Clearing a tag, Bluetooth refused and then allowed in the system settings: back on the screen, the clearing goes on. */
    @Test
    fun bluetoothAllowedInTheSettingsGoesOnClearingTheTag() {
        // Location is granted, but the Bluetooth request is answered with no grants, which leads
        // to bluetooth_permission_disabled. The grant then happens in the settings, and the
        // resumed screen is expected to continue clearing.
        val activity = startClearing()
        activity.at(R.id.destination_enable_permissions).requireView().findViewById<View>(R.id.action_turn_on).performClick()
        activity.grantRequested(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        activity.grantRequested()
        activity.at(R.id.destination_bluetooth_permission_disabled)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        backFromSettings()
        assertTrue(activity.at(R.id.destination_update_ebt).requireArguments().getBoolean("isClearingTag"))
    }

    /** Clearing a tag on Android 11, location refused and then allowed in the system settings: back on the screen, the clearing goes on. */
    @Test
    fun locationAllowedInTheSettingsBelowAndroid12GoesOnClearingTheTag() {
        // SDK_INT is a static field, so its old value is saved here and restored in finally.
        // Without that, every later test in the process would also run as SDK 30.
        val sdk = android.os.Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(android.os.Build.VERSION::class.java, "SDK_INT", 30)
        try {
            val activity = startClearing()
            activity.at(R.id.destination_enable_permissions).requireView().findViewById<View>(R.id.action_turn_on).performClick()
            // Only one permission answer is given, and it denies everything. On SDK 30 the flow
            // asks for location and stops at location_permission_disabled, since the Bluetooth
            // scan and connect runtime permissions only exist from Android 12.
            activity.grantRequested()
            activity.at(R.id.destination_location_permission_disabled)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            backFromSettings()
            assertTrue(activity.at(R.id.destination_update_ebt).requireArguments().getBoolean("isClearingTag"))
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    /** Clearing a tag with location off, turned on in the system settings: back on the screen, the clearing goes on. */
    @Test
    fun locationTurnedOnInTheSettingsGoesOnClearingTheTag() {
        // Every permission is granted up front, so the permission screens are skipped and only the
        // location switch holds the flow back.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val location = shadowOf(app.getSystemService(android.location.LocationManager::class.java))
        location.setLocationEnabled(false)
        val activity = startClearing()
        activity.at(R.id.destination_location_disabled)
        location.setLocationEnabled(true)
        backFromSettings()
        assertTrue(activity.at(R.id.destination_update_ebt).requireArguments().getBoolean("isClearingTag"))
    }

    /** Clearing a tag with Bluetooth off: the screen's button asks the system to turn it on. */
    @Test
    fun bluetoothTurnOnAsksTheSystem() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Bluetooth starts off; setUp turned it on for the other tests.
        shadowOf((app.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager).adapter).setEnabled(false)
        val activity = startClearing()
        val screen = activity.at(R.id.destination_bluetooth_disabled).requireView()
        // Removes the intents that earlier screens started, so the next one must come from the
        // button's click.
        shadowOf(activity).clearNextStartedActivities()
        screen.findViewById<View>(R.id.btn_enable_bluetooth).performClick()
        assertEquals(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivity?.action)
    }

    /** The page's host recreated (a rotation) hands the framework each checked-in passenger's pass once, not twice. */
    @Test
    fun recreatedHostHandsTheFrameworkEachPassOnce() {
        // Recreates the host as on a rotation. The view model outlives the recreation, so a second
        // handover would show up as duplicated passes.
        val started = callFromCheckInPage("startBridaViaSDK")
        val host = Robolectric.buildActivity(BridaViaActivity::class.java, started).setup()
        host.recreate()
        val passengers = started.getParcelableArrayListExtra("checked_in_passengers", Passenger::class.java)!!
        assertTrue(passengers.isNotEmpty())
        // The list must equal the passengers' passes exactly. With a double handover it would be
        // twice as long.
        assertEquals(passengers.map { it.boardingpass },
            ViewModelProvider(host.get())[BoardingPassViewModel::class.java].getBoardingPasses())
    }

    /** The host app starts one of the framework's single operations on the tag: its screen runs to the end and is closed. */
    private inline fun <reified A : Activity> runsToTheEnd(host: Activity, start: () -> Unit) {
        // start() must start activity A from host, and the screen is built from that intent. The
        // test waits for the close button, clicks it, and then destroys the screen so the next
        // operation starts fresh.
        start()
        val screen = Robolectric.buildActivity(A::class.java, shadowOf(host).nextStartedActivity).setup()
        val close = screen.get().findViewById<View>(R.id.btn_close_framework)
        waitFor("${A::class.java.simpleName} at its end") { close.visibility == View.VISIBLE }
        close.performClick()
        screen.pause().stop().destroy()
    }

    /** A host app's register, deregister, firmware and image update, each to its end on the tag. */
    @Test
    fun hostAppRegistersDeregistersAndUpdatesTheFirmwareAndImageOfTheTag() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        tag.advertise(app)
        // The EBT backend accepts only tokens in this set, so the host's token is added before any
        // operation.
        ebtBackend.validAccessTokens += "host-token"
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val framework = BridaviaEbtFramework.init(host, "host-app")

        // Each operation runs on the same tag in order, and later checks depend on earlier ones:
        // the owner mark set by register is removed by deregister.
        runsToTheEnd<BridaviaRegisterEbtActivity>(host) { framework.register("host-token") }
        assertEquals(EbtBackendStandIn.ownerMark("host-token"), tag.ownerMark)
        assertEquals("host-token", ebtBackend.tags.getValue(tag.uid).owner)
        runsToTheEnd<BridaviaDeregisterEbtActivity>(host) { framework.deregister("host-token") }
        assertNull(tag.ownerMark)
        assertNull(ebtBackend.tags.getValue(tag.uid).owner)
        runsToTheEnd<BridaviaFirmwareEbtActivity>(host) { framework.firmwareUpdate("host-token") }
        assertArrayEquals(ebtBackend.firmware.getValue(EbtBackendStandIn.DEVICE_TYPE), tag.firmware)
        // updateImage receives Base64 text, and the tag must end up holding the original bytes.
        val image = "a plain placeholder image of the owner's name".toByteArray()
        runsToTheEnd<BridaviaImageEbtActivity>(host) { framework.updateImage("host-token", java.util.Base64.getEncoder().encodeToString(image)) }
        assertArrayEquals(image, tag.image)
    }

    /** A host app's crew check-in (startCrew) lists the crew member's flights from the DCS and checks one in. */
    @Test
    fun crewCheckInListsTheCrewMembersFlightsFromTheDcsAndChecksOneIn() {
        // The signed crew data string also serves as the key of the backend's dcsCrew entry that
        // is read below.
        val crewData = "eyJhbGciOiJub25lIn0.eyJjcmV3SWQiOiJDMTIzNCJ9.c2ln"
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        BridaviaEbtFramework.init(host, "host-app").startCrew(crewData, isSignedCrewData = true)
        val activity = next<BridaviaUpdateEbtActivity>(host).also { idle() }
        val passes = activity.toBoardingPasses()
        val texts = findAll(passes).filterIsInstance<TextView>().map { it.text.toString() }
        // The list of all texts is the failure message, so a failing run shows what was listed.
        assertTrue(texts.toString(), "A3 600 ATH-LHR" in texts && "A3 601 LHR-ATH" in texts)

        // The second bag row is taken to belong to the second flight, and the label stored for
        // flights[1] is checked against it.
        bagRows(passes)[1].performClick()
        val checkingIn = activity.at(R.id.destination_checking_bag_in).requireView()
        waitFor("checked in") { checkingIn.findViewById<View>(R.id.layout_bag_check_in_success).visibility == View.VISIBLE }
        val flight = (backend.data()["dcsCrew"] as JsonObject).getAsJsonObject(crewData).getAsJsonArray("flights")[1].asJsonObject
        assertTrue(EbtBackendStandIn.labelText(flight.get("labelData").asString).startsWith("0390777002|CRW002|Athens"))
    }
}
