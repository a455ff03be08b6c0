/*
 * Top-level functions that take the receiver as a plain first argument and forward to the matching
 * extension function. Callers can use them as ordinary functions.
 */
package app.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.text.Spanned
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import org.threeten.bp.LocalDate
import java.util.Date

// Plain-argument forms of the extensions in AppUtilsKt.kt, as many screens call them.

fun setStatusBarColorCompat(activity: Activity, @ColorRes colorRes: Int) = activity.setStatusBarColorCompat(colorRes)

fun setLightStatusBar(activity: Activity, isLight: Boolean) = activity.setLightStatusBar(isLight)

fun makeStatusBarTransparent(activity: Activity) = activity.makeStatusBarTransparent()

fun getColorCompat(context: Context, @ColorRes colorResId: Int): Int = context.getColorCompat(colorResId)

fun getActionBarSize(context: Context) = context.getActionBarSize()

/**
 * The tries count becomes the extension's receiver, and the context is passed through.
 */
fun getPinErrorMessage(remainingTries: Int, context: Context): String = remainingTries.getPinErrorMessage(context)

fun toSpannedHtml(text: String): Spanned = text.toSpannedHtml()

/**
 * Registers the receiver through the context extension, with the given filter.
 */
fun registerContextReceiver(context: Context, broadcastReceiver: BroadcastReceiver, intentFilter: IntentFilter) =
    context.registerContextReceiver(broadcastReceiver, intentFilter)

fun isNotNullOrEmpty(text: CharSequence?) = text.isNotNullOrEmpty()

fun maskEmail(email: String) = email.maskEmail()

fun maskAccountNumber(accountNumber: String) = accountNumber.maskAccountNumber()

fun capitalizeWords(text: String) = text.capitalizeWords()

/**
 * This and toLocalDate convert between threetenbp LocalDate and java.util.Date through the
 * extensions.
 */
fun toDate(localDate: LocalDate): Date = localDate.toDate()

fun toLocalDate(date: Date): LocalDate = date.toLocalDate()

fun isOlderThan(date: Date, interval: Int) = date.isOlderThan(interval)

fun openSecuritySettings(fragment: Fragment) = fragment.openSecuritySettings()

/**
 * With a null context no toast is shown; the default duration is long.
 */
fun showToast(context: Context?, @StringRes res: Int, duration: Int = Toast.LENGTH_LONG) {
    context?.showToast(res, duration)
}
