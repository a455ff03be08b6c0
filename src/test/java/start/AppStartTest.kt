/*
 * Checks that the Application named by the manifest is running, then starts the tab bar activity
 * and asserts that its first fragment is the home screen. It writes that screen's image and
 * visible texts under target/start. It then clicks each bottom navigation child from the last to
 * the first and checks that the fragment container shows the matching fragment class. The image
 * depends on the native graphics mode set on the class.
 */
package start

import testsupport.StartedAppTest

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.home.HomeFragment
import app.more.menu.MoreFragment
import app.trips.MyTripsTabFragment
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.core.ui.MainTabBarActivity
import melladex.MellaDexFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import res.R
import unnamed.BookingFragment
import java.io.File

/**
 * The start: the Application from the manifest, then the launcher, with the stand-in backend running. Also the
 * README's start command (`mvn -B test -Dtest=AppStartTest`): it writes what the first screen shows to
 * target/start/screen.png (Robolectric's native graphics) and its texts to target/start/screen.txt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
class AppStartTest : StartedAppTest() {
    /**
     * Runs every task already due on the main looper, without advancing its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun appStartsOnTheTabBarAndEachTabShowsItsFragment() {
        assertTrue(RuntimeEnvironment.getApplication() is AegeanApp)
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        idle()
        // Reads the container again on each call, since each tab click replaces the fragment shown
        // there.
        fun shown() = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        assertTrue(shown() is HomeFragment)
        writeScreen(activity.window.decorView)

        val tabs = activity.findViewById<LinearLayout>(R.id.bottom_navigation)
        val expected = listOf(HomeFragment::class.java, BookingFragment::class.java, MellaDexFragment::class.java,
            MyTripsTabFragment::class.java, MoreFragment::class.java)
        // Walks the tabs from index 4 down to 0, so tab 0 is clicked last, after another tab has
        // replaced home; the order of expected must match the children of bottom_navigation.
        for (i in expected.indices.reversed()) {
            tabs.getChildAt(i).performClick()
            idle()
            assertTrue("tab $i shows ${shown()}", expected[i].isInstance(shown()))
        }
    }

    private fun writeScreen(root: View) {
        // mkdirs creates target/start when it is missing; the path is relative to the directory
        // the test runs in.
        val out = File("target/start").apply { mkdirs() }
        val texts = mutableListOf<String>()
        // Skips a hidden view and everything under it and leaves out blank texts, so each line of
        // screen.txt is one visible, non-blank TextView, in depth-first order.
        fun collect(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(root)
        File(out, "screen.txt").writeText(texts.joinToString("\n"))
        // The root must be laid out: a width or height of 0 makes createBitmap throw. PNG is
        // lossless, so the quality of 100 has no effect.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        File(out, "screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
