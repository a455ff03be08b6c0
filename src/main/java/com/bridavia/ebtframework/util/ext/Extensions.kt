/*
 * Stateless helpers for the framework's screens, written as extensions on the types they act on.
 * The view and activity helpers change only their receiver, such as its text, window flags or
 * focus. The string helpers turn raw flight and tag data into display text. Nothing is cached:
 * each call reads the theme, calendar or resources afresh.
 */
package com.bridavia.ebtframework.util.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.ui.ebt.DeviceType
import java.util.Calendar
import java.util.Locale

/** Nav arguments of the screens that take part in clearing a tag. */
fun Boolean.toIsClearingBundle(): Bundle = Bundle().apply { putBoolean("isClearingTag", this@toIsClearingBundle) }

/**
 * Underlines the whole current text, since the full text is also the part to underline.
 */
fun TextView.setUnderLineText() {
    setUnderLineText(text.toString(), text.toString())
}

/** Shows [fullText] with the first occurrence of [underlined] underlined. */
fun TextView.setUnderLineText(fullText: String, underlined: String) {
    val spannable = SpannableString(fullText)
    val start = fullText.indexOf(underlined)
    // If the part is missing, the text stays plain. For example, "Read the terms" with "terms"
    // underlines characters 9 to 14.
    if (start >= 0) {
        spannable.setSpan(UnderlineSpan(), start, start + underlined.length, 0)
    }
    text = spannable
}

fun View.fadeIn() {
    // Alpha drops to zero before the view turns visible, so the view never flashes at full opacity
    // before the animation starts.
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
}

fun Activity.openAppSettings() {
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/** A tag's device type name (DeviceInfo.deviceType) as the framework's enum; unknown names give BRIDAVIA. */
val String.deviceType: DeviceType
    get() = DeviceType.values().firstOrNull { it.name.equals(this, ignoreCase = true) } ?: DeviceType.BRIDAVIA

/**
 * The date of [dayOfYear] (three digits, as in the IATA flight data) in the year of the label's
 * flight date, as "d MMM". A day number below the label's day falls in the following year.
 */
fun dayInYearToDateString(dayOfYear: String, flightDate: Int, flightDateYear: Int): String {
    // Non-numeric input comes back unchanged. For example, day "005" with flightDate 360 lands in
    // flightDateYear + 1 and reads "5 Jan".
    val day = dayOfYear.trim().toIntOrNull() ?: return dayOfYear
    val cal = Calendar.getInstance()
    cal.set(Calendar.YEAR, if (day < flightDate) flightDateYear + 1 else flightDateYear)
    cal.set(Calendar.DAY_OF_YEAR, day)
    // Month names are always English, whatever the device locale.
    val month = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH)
    return "${cal.get(Calendar.DAY_OF_MONTH)} $month"
}

/**
 * Splits on single spaces, so runs of spaces are kept; for example, "hELLO  wORLD" becomes "Hello
 * World".
 */
fun String.capitalizeWords(): String =
    split(" ").joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.titlecase() } }

fun Activity.hideKeyboard() {
    // When nothing has focus, a new View created on this activity stands in for the focused one.
    val view = currentFocus ?: View(this)
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

/** Applies the theme's android:windowLightStatusBar. */
fun Activity.setLightStatusBar() {
    applyLightStatusBar(R.styleable.BridaViaAppTheme_android_windowLightStatusBar)
}

/** Applies the theme's windowLightStatusBarLogin, for the login screen. */
fun Activity.setLoginLightStatusBar() {
    applyLightStatusBar(R.styleable.BridaViaAppTheme_windowLightStatusBarLogin)
}

private fun Activity.applyLightStatusBar(index: Int) {
    val attributes = theme.obtainStyledAttributes(R.styleable.BridaViaAppTheme)
    val isLight = attributes.getBoolean(index, false)
    // The attribute array is recycled right after the single read, before the window is touched.
    attributes.recycle()
    val decorView = window.decorView
    // Only the light-status-bar bit is set or cleared; the other system UI flags keep their
    // values.
    decorView.systemUiVisibility = if (isLight)
        decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    else
        decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

fun Boolean.toAnalyticsValue(): String = if (this) "true" else "false"
