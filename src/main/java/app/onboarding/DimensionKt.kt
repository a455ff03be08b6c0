/*
 * Converts dp to pixels using the activity's display metrics and truncates the fraction, so 10.5dp
 * at density 1.5 gives 15.
 */
package app.onboarding

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue

fun Float.dpToPx(activity: Activity) : Int {
    val r: Resources = activity.resources
    val px = TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP,
        this, r.displayMetrics
    )
    return px.toInt()
}
