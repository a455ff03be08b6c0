/*
 * Wraps FakeReviewManager so that each review request and each launch is added to calls before the
 * library's own answer is returned. Tests read calls to see whether the review flow was requested
 * and launched, and from which activity.
 */
package testsupport

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.testing.FakeReviewManager

/**
 * Stand-in for the Play Store's in-app review service (an app this JVM does not have; the review library finds no
 * official store here): it answers as the store does, through the library's own FakeReviewManager (a review info
 * for each request; a launched flow completes, whether or not the user rated), and keeps the calls it got.
 */
class PlayStoreReviewStandIn(context: Context) : FakeReviewManager(context) {
    /**
     * Kept in call order and never cleared here, so a test sees every call made on this instance.
     */
    val calls = mutableListOf<String>()

    override fun requestReviewFlow(): Task<ReviewInfo> {
        calls += "requestReviewFlow"
        return super.requestReviewFlow()
    }

    override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> {
        // Records the launching activity's simple class name, for example "launchReviewFlow
        // MainTabBarActivity", so a test can tell which screen asked for the review.
        calls += "launchReviewFlow ${activity.javaClass.simpleName}"
        return super.launchReviewFlow(activity, reviewInfo)
    }
}
