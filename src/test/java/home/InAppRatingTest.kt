package home

import testsupport.PlayStoreReviewStandIn
import testsupport.StartedAppTest

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import app.core.DefaultBaseComponents
import app.rating.InAppRatingManager
import com.jalvalor.android.core.ui.MainTabBarActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 8: the in-app rating prompt as a boarding-pass page asks for it once loaded (pass metadata
 * inAppRatingsEnabled), in the started app, with the Play Store's review service stood in (in place of the
 * library's manager, which finds no official store here).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp")
class InAppRatingTest : StartedAppTest() {
    @Test
    fun ratingIsAskedOnlyWithAStoreAndThenNotForThirtyDays() {
        val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
        val rating = DefaultBaseComponents.notificationStore
        val store = PlayStoreReviewStandIn(activity)
        val manager = InAppRatingManager::class.java.getDeclaredField("reviewManager").apply { isAccessible = true }
        val playServices = manager.get(rating)
        manager.set(rating, store)
        val calls = store.calls
        try {
            // No store app on the device: nothing is asked
            rating.maybeShowRating(activity, true)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<String>(), calls)

            val storeApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } }
            shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.vending")), storeApp)
            rating.maybeShowRating(activity, false)
            rating.maybeShowRating(activity, true)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("requestReviewFlow", "launchReviewFlow MainTabBarActivity"), calls)

            // Asked once: the next pass within 30 days asks nothing
            rating.maybeShowRating(activity, true)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(2, calls.size)
        } finally {
            manager.set(rating, playServices)
            rating.clearTimestamp()
        }
    }
}
