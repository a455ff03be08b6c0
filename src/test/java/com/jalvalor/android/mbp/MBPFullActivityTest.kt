/*
 * Stores the sample boarding pass through MBPStoreTest.store, opens the list screen, and polls its
 * visible text until the flight and route appear.
 */
package com.jalvalor.android.mbp

import testsupport.StartedAppTest

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.DefaultBaseComponents
import com.jalvalor.android.mbp.data.MBPStoreTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The boarding-pass list screen (NavOpt.MbpFull) shows a stored pass. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class MBPFullActivityTest : StartedAppTest() {
    /**
     * Collects the text of every shown TextView under v, depth-first in child order. A hidden view
     * drops its whole subtree, since isShown is false for it and for everything below it.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun listShowsStoredPass() {
        assertTrue(MBPStoreTest.store(DefaultBaseComponents.getMbpHelper()))
        val activity = Robolectric.buildActivity(MBPFullActivity::class.java).setup().get()
        var shown = emptyList<String>()
        // Up to 50 rounds 100 ms apart, about five seconds in all. Each round drains the main
        // looper and then rereads the screen.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            shown = texts(activity.window.decorView)
            if ("A3600" in shown) break
            Thread.sleep(100)
        }
        // "A3600" is carrier code plus flight number, and "Athens - Larnaca" is the route, both
        // taken from MBPStoreTest.pass(). The message shows everything that was on screen.
        assertTrue("shown: $shown", "A3600" in shown && "Athens - Larnaca" in shown)
    }
}
