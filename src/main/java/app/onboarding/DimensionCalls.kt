/*
 * Exposes the Float.dpToPx extension as a plain function that takes the activity.
 */
package app.onboarding

import android.app.Activity

fun dpToPx(value: Float, activity: Activity): Int = value.dpToPx(activity)
