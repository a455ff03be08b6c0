/*
 * Drives the settings screen under Robolectric. It opens the language pane and clicks a language
 * row other than the current language and English. It then checks the stored selection, the intent
 * that restarts settings, the restarted screen's locale and API language code, and the device
 * language the backend keeps for notifications. The backend comes from StartedAppTest, whose
 * waitFor runs the main looper until the subscription call has landed and been recorded. The
 * selected language, the JVM default locale and the API base URI are process-wide, so the finally
 * block puts all three back.
 */
package settings

import testsupport.StartedAppTest

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.api.AegeanApi
import app.api.Endpoints
import app.core.Language
import app.core.LocaleManager
import app.core.NotificationsHelper
import app.res.ColorResourceIds
import com.google.gson.JsonObject
import com.jalvalor.android.settings.LanguageFragment
import com.jalvalor.android.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Locale

/**
 * Settings, language pane: picking another language stores it, the restarted screen uses it, and the notification
 * subscription takes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class LanguageChangeTest : StartedAppTest() {
    /**
     * Advances the main looper's clock by 100 ms and runs what falls due, so clicks, fragment
     * transactions and short delayed work have run before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Depth-first search for the first RecyclerView under root, root itself included; returns null
     * when there is none, which the caller turns into a failure with !!.
     */
    private fun list(root: View): RecyclerView? {
        if (root is RecyclerView) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) list(root.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun pickingALanguageStoresItAndTheRestartedScreenUsesIt() {
        val app = RuntimeEnvironment.getApplication()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
        idle()
        val locales = LocaleManager.getInstance()
        val before = locales.getSelectedLanguage()
        val defaultLocale = Locale.getDefault()
        try {
            settings.findViewById<View>(ColorResourceIds.languageRow).performClick()
            idle()
            val pane = settings.supportFragmentManager.fragments.filterIsInstance<LanguageFragment>().firstOrNull()
            assertNotNull("the language pane is shown", pane)
            val rows = list(pane!!.requireView())!!
            // Takes the first supported language that is neither the current one nor English, so
            // the selection really changes; first throws NoSuchElementException if no such
            // language exists.
            val target = Language.supported.first { it != before && it != Language.ENGLISH }
            val position = Language.supported.indexOf(target)
            // Scrolling first makes the list bind a holder at that position, because
            // findViewHolderForAdapterPosition returns null for a row that is not laid out.
            rows.scrollToPosition(position)
            idle()
            rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()

            assertEquals(target, LocaleManager.getInstance().getSelectedLanguage())
            // Choosing a language must start SettingsActivity again, with SECONDARY_FRAGMENT
            // holding the language row's id; getIntExtra's default of 0 makes a missing extra fail
            // the assertion.
            val restart = shadowOf(settings).nextStartedActivity
            assertEquals(SettingsActivity::class.java.name, restart.component!!.className)
            assertEquals(ColorResourceIds.languageRow, restart.getIntExtra("SECONDARY_FRAGMENT", 0))

            // The app has one translation (res/values), so check the restarted screen's locale and the API language
            val restarted = Robolectric.buildActivity(SettingsActivity::class.java, restart).setup().get()
            idle()
            assertEquals(target.code, restarted.resources.configuration.locales[0].language)
            assertEquals(target.code, Endpoints.getApiLanguageCode())
            // The subscription service keeps the device's new language; the app records that, so later screens send none.
            val device = NotificationsHelper.getInstance().gcmToken ?: ""
            // Polls the backend's devices object for the entry under this device's push token
            // until its language equals the target code; the next wait checks that the app stored
            // the same code as SUBSCRIBED_LANG in NOTIFICATIONS_PREFS.
            waitFor("the language kept") { (backend.data()["devices"] as JsonObject?)?.getAsJsonObject(device)?.get("language")?.asString == target.code }
            waitFor("the update recorded") { app.getSharedPreferences("NOTIFICATIONS_PREFS", 0).getString("SUBSCRIBED_LANG", null) == target.code }
            restarted.finish()
        } finally {
            // Runs even when an assertion fails, so later tests do not start in the other language
            // or with a changed API base URI.
            LocaleManager.getInstance().setLanguage(before)
            Locale.setDefault(defaultLocale)
            AegeanApi.resetBaseUri()
        }
    }
}
