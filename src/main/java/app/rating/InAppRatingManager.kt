/*
 * Decides whether to ask the user for a Play in-app review and runs the request. maybeShowRating
 * is the only entry point. It checks that the store is available, that the feature is enabled and
 * not suppressed, and that the stored timestamp is missing or more than 30 days old. It then
 * requests review info, launches the review flow with it, and reports an analytics event when the
 * flow finishes. The last request time is kept in a private SharedPreferences file, and
 * clearTimestamp removes it.
 */
package app.rating

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import app.analytics.AnalyticsTracker
import app.core.DefaultBaseComponents
import app.core.NetworkLogger
import app.core.toLocalDateTime
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

class InAppRatingManager(private val context: Context) {
  private val tag = InAppRatingManager::class.java.simpleName
  /**
   * The preferences file and the key inside it share the same name.
   */
  private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences(IN_APP_RATING_EXECUTION_TIMESTAMP_NAME, Context.MODE_PRIVATE)
  private val interval = Duration.ofDays(EXECUTION_TIMESTAMP_WITHIN_INTERVAL_DAYS)
  private val reviewManager: ReviewManager = ReviewManagerFactory.create(context)

  private var suppressed = false
  private val ratingSource = "mbp"

  companion object {
    private const val IN_APP_RATING_EXECUTION_TIMESTAMP_NAME = "in_app_rating_execution_timestamp"
    private const val EXECUTION_TIMESTAMP_WITHIN_INTERVAL_DAYS = 30L
  }

  /**
   * A stored value of 0 means no timestamp was saved, and that case always counts as expired.
   * Otherwise, a value saved on day 0 gives a deadline of day 30, so a call on day 31 returns
   * true.
   */
  private fun isTimestampExpired(): Boolean {
    val executionTimestampMillis = getExecutionTimestamp()
    val instant = executionTimestampMillis.toLocalDateTime()
    val deadline = instant.plus(interval)

    return LocalDateTime.now().isAfter(deadline) || executionTimestampMillis == 0L
  }

  private fun getExecutionTimestamp() = preferences.getLong(IN_APP_RATING_EXECUTION_TIMESTAMP_NAME, 0L)

  fun suppressRating() {
    suppressed = true
  }

  /**
   * The checks run in order: store, then enabled or suppressed, then timestamp. If the store is
   * missing, the method returns before suppression is reset.
   */
  fun maybeShowRating(activity: Activity, inAppRatingEnabled: Boolean) {
    if (!isStoreAvailable()) return

    if (!inAppRatingEnabled || suppressed) {
      log("In-app-rating disabled")
      // Suppression applies to one call only. The next call is checked normally.
      suppressed = false // reset for later
      return
    }

    if (isTimestampExpired()) {
      requestReviewInfo(activity)
    } else {
      log("Timestamp not expired - cannot attempt rating popup")
    }
  }

  private fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo?) {
    // A null ReviewInfo launches nothing, and no completion event is logged.
    val flow: Task<*>? = reviewInfo?.let { reviewManager.launchReviewFlow(activity, it) }
    flow?.addOnCompleteListener { onReviewFlowComplete(it) }
  }

  private fun onReviewFlowComplete(it: Task<*>) {
    when {
      // Any of these task states logs the analytics event. The exception branch is only checked
      // when none of them holds.
      it.isComplete() || it.isSuccessful() || it.isCanceled() -> {
        log("Rules matched & show rating popup attempt completed")
        logRatingEvent()
      }
      it.getException() is ReviewException -> NetworkLogger.logException(tag, "Failed to load mobile check-in airports list.", it.getException())
    }
  }

  private fun requestReviewInfo(activity: Activity) {
    reviewManager.requestReviewFlow().addOnCompleteListener { task -> onReviewInfoReceived(activity, task) }
    // The timestamp is saved right after the async request starts, before its result arrives. A
    // failed request still starts a new 30-day wait.
    saveTimestamp()
  }

  private fun onReviewInfoReceived(activity: Activity, task: Task<*>) {
    if (!task.isSuccessful()) {
      log("Review info request failed")
      return
    }
    // Casts the result to ReviewInfo, which may be null.
    launchReviewFlow(activity, task.getResult() as ReviewInfo?)
  }

  /**
   * Uses a market: intent that resolves to an activity as the signal that a store is present. A
   * resolve exception counts as not available.
   */
  private fun isStoreAvailable(): Boolean {
    val intent = Intent(
      Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.vending")
    )
    try {
      if (intent.resolveActivity(context.packageManager) != null) return true
    } catch (ex: Exception) {
      // do nothing
    }
    return false
  }

  private fun logRatingEvent() {
    DefaultBaseComponents.getLocalRepository().reportEvent(AnalyticsTracker.AnalyticsEvent.factory.inAppRatingAttempt(ratingSource))
  }

  private fun log(message: String) {}

  fun clearTimestamp() {
    preferences.edit().apply {
      remove(IN_APP_RATING_EXECUTION_TIMESTAMP_NAME)
      apply()
    }
  }

  private fun saveTimestamp() {
    preferences.edit().apply {
      putLong(IN_APP_RATING_EXECUTION_TIMESTAMP_NAME, System.currentTimeMillis())
      apply()
    }
  }
}
