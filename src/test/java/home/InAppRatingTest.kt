/*
 * Replaces the private reviewManager field of the shared InAppRatingManager with an object that
 * records its calls, then reports the loaded pass page three times. With no store app resolvable,
 * nothing is asked. Once a store app resolves, the review flow is requested and launched. The
 * third load adds nothing. The original manager, the rating timestamp and the stored passes are
 * restored in finally, since this rating manager serves the whole process.
 */
package home

import testsupport.PlayStoreReviewStandIn
import testsupport.StartedAppTest

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.viewpager2.widget.ViewPager2
import app.core.DefaultBaseComponents
import app.rating.InAppRatingManager
import com.jalvalor.android.mbp.MBPActivity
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
 * The in-app rating prompt, asked by a boarding-pass page once it has loaded (the pass allows it), in the
 * started app, with the Play Store's review service stood in (in place of the library's manager, which finds no
 * official store here).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class InAppRatingTest : StartedAppTest() {
    @Test
    fun loadedPassPageAsksForRatingOnlyWithAStoreAndThenNotForThirtyDays() {
        val app = RuntimeEnvironment.getApplication()
        // Passes left by earlier tests are removed first, so only this booking's passes are
        // loaded.
        deleteStoredPasses()
        downloadBookingPasses()
        // Opened as a boarding-pass link opens it
        val activity = Robolectric.buildActivity(MBPActivity::class.java,
            Intent(app, MBPActivity::class.java).putExtra("show_added_toast", true)).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.mbpPager)
        // The pager fills asynchronously, so its WebView is looked up only after the adapter has a
        // page.
        waitFor("pass page") { (pager.adapter?.itemCount ?: 0) > 0 }
        val page = pager.findViewById<WebView>(R.id.webview)
        waitFor("pass html") { shadowOf(page).lastLoadDataWithBaseURL != null }
        // The page has loaded (the device's WebView reports it; Robolectric's loads nothing).
        fun pageLoaded() {
            // Only the page-finished callback is fired, with the load's base URL, or about:blank
            // when the load had none, and then queued tasks are run.
            shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadDataWithBaseURL.baseUrl ?: "about:blank")
            shadowOf(Looper.getMainLooper()).idle()
        }

        val rating = DefaultBaseComponents.notificationStore
        val store = PlayStoreReviewStandIn(activity)
        val manager = InAppRatingManager::class.java.getDeclaredField("reviewManager").apply { isAccessible = true }
        // The original manager is kept so finally can put it back.
        val playServices = manager.get(rating)
        manager.set(rating, store)
        try {
            // No store app on the device: nothing is asked
            pageLoaded()
            assertEquals(emptyList<String>(), store.calls)

            // Registering a Play Store package for the market details intent makes the package
            // manager resolve that intent, which is what turns the second load into a prompt.
            val storeApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } }
            shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.vending")), storeApp)
            pageLoaded()
            // One request, then one launch with MBPActivity as host, in that order.
            assertEquals(listOf("requestReviewFlow", "launchReviewFlow MBPActivity"), store.calls)

            // Asked once: the next pass within 30 days asks nothing
            pageLoaded()
            // The count stays at two, because the third load falls within the 30 days that follow
            // the prompt.
            assertEquals(2, store.calls.size)
        } finally {
            manager.set(rating, playServices)
            // clearTimestamp resets the last-asked time, so later tests can be prompted again.
            rating.clearTimestamp()
            deleteStoredPasses()
        }
    }
}
