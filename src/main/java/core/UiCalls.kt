package core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.text.Spanned
import androidx.annotation.ColorRes
import app.core.getActionBarSize
import app.core.getColorCompat
import app.core.getPinErrorMessage
import app.core.makeStatusBarTransparent
import app.core.registerContextReceiver
import app.core.setLightStatusBar
import app.core.setStatusBarColorCompat
import app.core.toSpannedHtml

// Plain-argument forms of the app.core extensions, as the screens call them.

fun setStatusBarColorCompat(activity: Activity, @ColorRes colorRes: Int) = activity.setStatusBarColorCompat(colorRes)

fun setLightStatusBar(activity: Activity, isLight: Boolean) = activity.setLightStatusBar(isLight)

fun makeStatusBarTransparent(activity: Activity) = activity.makeStatusBarTransparent()

fun getColorCompat(context: Context, @ColorRes colorResId: Int): Int = context.getColorCompat(colorResId)

fun getActionBarSize(context: Context) = context.getActionBarSize()

fun getPinErrorMessage(remainingTries: Int, context: Context): String = remainingTries.getPinErrorMessage(context)

fun toSpannedHtml(text: String): Spanned = text.toSpannedHtml()

fun registerContextReceiver(context: Context, broadcastReceiver: BroadcastReceiver, intentFilter: IntentFilter) =
    context.registerContextReceiver(broadcastReceiver, intentFilter)
