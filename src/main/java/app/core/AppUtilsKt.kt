/*
 * Gathers independent extension helpers for paging and constraint animation, status bar styling,
 * the keyboard, LocalDate conversion in the system time zone, image blurring, string masking,
 * Bundle and Intent date storage, view hierarchy queries and receiver registration. The helpers
 * share no state. A few build on one another: setStatusBarColorCompat resolves its color through
 * getColorCompat and sets icon contrast through setLightStatusBar. toDate builds on toEpochMillis,
 * and blurImage blurs a copy made by copyBitmap.
 */
@file:JvmName("AppUtilsKt")

package app.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import app.base.BaseActivity
import app.onboarding.dpToPx
import app.res.StringIds
import androidx.transition.TransitionManager

import java.util.Date

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

fun ViewPager2.setDepthPageTransformer() {
    // position is the page's offset from the current page in page widths. Shifting translationX by
    // width times minus position cancels the pager's own scroll, so pages stay in place and only
    // fade.
    setPageTransformer { view, position ->

        view.translationX = view.width * -position

        when {
            // Pages a full width or more away are hidden and removed from layout.
            position <= -1.0f || position >= 1.0f -> {
                view.alpha = 0.0f
                view.visibility = View.GONE
            }
            position == 0.0f -> {
                view.alpha = 1.0f
                view.translationX = 0.0f
                view.scaleX = 1.0f
                view.scaleY = 1.0f
                view.visibility = View.VISIBLE
            }
            else -> {
                // Fades in proportion to distance from the current page, for example position 0.25
                // gives alpha 0.75 and translationX of minus a quarter width.
                view.alpha = 1 - Math.abs(position)
                view.translationX = view.width * -position
                view.visibility = View.VISIBLE
            }
        }
    }
}

/**
 * Converts each dp margin through dpToPx. The context is cast to Activity, so passing a
 * non-Activity context throws ClassCastException.
 */
fun ConstraintLayout.LayoutParams.setMarginsDp(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    context: Context
) = setMargins(
    dpToPx(left, context as Activity),
    dpToPx(top, context),
    dpToPx(right, context),
    dpToPx(bottom, context)
)

// Starts a layout transition, then updates the view's entry in a constraint set copied from this layout and applies it.
fun ConstraintLayout.animateConstraintChange(view: View, value: Int) {
    TransitionManager.beginDelayedTransition(this)
    val constraintSet = ConstraintSet()
    constraintSet.clone(this)
    constraintSet.setVisibility(view.id, value)
    constraintSet.applyTo(this)
}

fun Activity.setStatusBarColorCompat(
    @ColorRes colorRes: Int
) = getColorCompat(colorRes).let { color ->
    val isLight = (color != Color.TRANSPARENT &&
            androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5)
    window.statusBarColor = color
    setLightStatusBar(isLight)
}

fun Activity.setLightStatusBar(isLight: Boolean) {
    window.decorView.systemUiVisibility = if (isLight)
        // OR sets only the light-status-bar bit and AND with its inverse clears only that bit, so
        // the other system UI flags survive.
        window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    else
        window.decorView.systemUiVisibility and
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

fun Activity.makeStatusBarTransparent() {
    window.apply {
        // Translucent status must be cleared and the draw-bar-backgrounds flag added for
        // statusBarColor to take effect.
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = Color.TRANSPARENT
        // Assigning the whole flag set drops any light-status-bar bit set earlier, so
        // setLightStatusBar must be called after this to keep dark icons.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}

fun EditText.showKeyboard() {
    requestFocus()
    val imm = context.getSystemService(
        Context.INPUT_METHOD_SERVICE)
            as InputMethodManager
    // SHOW_IMPLICIT requests the keyboard as a result of the focus just taken, not an explicit
    // user action.
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun LocalDate.toEpochMillis(): Long {
    val startOfDay = this.atStartOfDay()
    // The offset is taken at local midnight of this date, so DST changes on other days do not
    // shift the result.
    val offset = ZoneId.systemDefault().rules.getOffset(startOfDay)
    return startOfDay.toInstant(offset).toEpochMilli()
}

fun LocalDate.toDate(): Date = Date(this.toEpochMillis())

/**
 * Interprets the instant in the system default zone, so the same Date can map to different days on
 * devices in different zones.
 */
fun Date.toLocalDate(): LocalDate = LocalDateTime.ofInstant(
    Instant.ofEpochMilli(this.time), ZoneId.systemDefault()
).toLocalDate()

fun Long.toLocalDateTime(): LocalDateTime = LocalDateTime
    .ofInstant(Instant.ofEpochMilli(this), ZoneId.systemDefault())

fun Context.showToast(
    @StringRes res: Int, duration: Int = Toast.LENGTH_LONG
) = Toast.makeText(this, res, duration).show()

fun <T: CharSequence?> T.ifNotEmpty(
    body: (T) -> Unit
) {
    // The body runs only for a non-null, non-empty value.
    if (!isNullOrEmpty()) body(this)
}

fun ImageView.blurImage(radius: Float) {
    // The drawable must be a BitmapDrawable, otherwise the cast throws.
    val bmpOriginal = (drawable as BitmapDrawable)
        .bitmap

    // Blurs an ARGB_8888 copy, which matches the U8_4 element the blur script is created with, and
    // leaves the original bitmap untouched.
    copyBitmap(bmpOriginal).let { original ->
        val output = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
        val rs = RenderScript.create(context)
        val tmpIn = Allocation.createFromBitmap(rs, original)
        val tmpOut = Allocation.createFromBitmap(rs, output)

        ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            .apply {
                setInput(tmpIn)
                setRadius(radius)
                forEach(tmpOut)
            }
        // Results are copied back to the output bitmap before the RenderScript context is
        // destroyed, because the allocations belong to that context.
        tmpOut.copyTo(output)
        rs.destroy()
        setImageBitmap(output)
    }
}

/**
 * Splits on single spaces, so repeated spaces stay as empty words; "hELLO wORLD" becomes "Hello
 * World".
 */
fun String.capitalizeWords() = split(" ")
    .map { it.lowercase().capitalize() }
    .joinToString(" ")

fun Context.getColorCompat(@ColorRes colorResId: Int): Int {
    return ResourcesCompat.getColor(resources, colorResId, null)
}

private fun copyBitmap(img: Bitmap): Bitmap {
    // Reads every pixel with a row stride equal to the width, so the array holds exactly width
    // times height values.
    val pixels = IntArray(img.width * img.height)
    img.getPixels(pixels, 0, img.width, 0, 0, img.width, img.height)
    return Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888).apply {
        setPixels(pixels, 0, width, 0, 0, width, height)
    }
}

fun String.maskEmail() = substringBefore("@").let { name ->
    if (name.length > 5) {
        replaceRange(2, name.length - 3, "••••••")
    } else if (name.length == 1) replaceRange(0, 1, "••••••")
    else replaceRange(1, name.length - 1, "••••••")
}

/**
 * Keeps the first space-separated token and two characters at each end of the rest; "IBAN
 * 12345678" becomes "IBAN 12••••••78".
 */
fun String.maskAccountNumber() = substringAfter(" ").let { rest ->
    substringBefore(" ") + " " + rest.replaceRange(2, rest.length - 2, "••••••")
}

fun String.toSpannedHtml(): Spanned = android.text.Html.fromHtml(
    this,
    android.text.Html.FROM_HTML_MODE_COMPACT
)

fun Int.getPinErrorMessage(context: Context): String {
    // Above 1 the count is passed as a string to the plural message. Exactly 1 uses the singular
    // message, and zero or negative uses the none message.
    return if (this > 1)
        context.getString(
            StringIds.pin_error_message_plural,
            this.toString()
        )
    else if (this == 1) context.getString(StringIds.pin_error_message_singular)
    else context.getString(StringIds.pin_error_message_none)
}

fun Context.getActionBarSize() = theme
    .obtainStyledAttributes(
        intArrayOf(android.R.attr.actionBarSize)
    ).run {
        // Falls back to 0 when the theme has no actionBarSize, and recycles the TypedArray once
        // the value is read.
        getDimension(0, 0f)
            .toInt()
            .also {
                recycle()
            }
    }

fun Fragment.getBaseActivity() = activity as? BaseActivity

/**
 * interval is in milliseconds, and the comparison is strict, so a date exactly interval ago is not
 * older.
 */
fun Date.isOlderThan(interval: Int) =
    Date().time - time > interval

/**
 * Accepts an optional minus sign and digits with an optional fraction that must have digits after
 * the dot, so "-3.14" matches and "1.", ".5" and "+1" do not.
 */
fun String.isNumeric() = Regex("-?[0-9]+(\\.[0-9]+)?").matches(this)

fun CharSequence?.isNotNullOrEmpty() =
    !isNullOrEmpty() && length > 0

fun Bundle.getLocalDate(key: String): LocalDate? =
    if (keySet().contains(key))
        /**
         * Expects the value stored by putLocalDate as a Serializable LocalDate.
         */
        getSerializable(key) as LocalDate
    else null

fun Bundle.putLocalDate(
    key: String, localDate: LocalDate?
) = this.apply {
    // A null date leaves any existing entry for the key in place. The bundle is returned for
    // chaining.
    localDate?.let { putSerializable(key, it) }
}

fun Fragment.openSecuritySettings() {
    var intent: Intent
    try {
        // Picks the enrollment screen by API level: biometric from R, fingerprint from P,
        // otherwise general security settings. Every path uses request code 1500, so results
        // arrive under one code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = Intent(Settings.ACTION_BIOMETRIC_ENROLL)
            startActivityForResult(intent, 1500)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            intent = Intent(Settings.ACTION_FINGERPRINT_ENROLL)
            startActivityForResult(intent, 1500)
        } else {
            intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
            startActivityForResult(intent, 1500)
        }
    } catch (e: Throwable) {
        // Any failure to start the chosen screen falls back to the general security settings.
        e.printStackTrace()
        intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
        startActivityForResult(intent, 1500)
    }
}

fun Intent.getLocalDateExtra(key: String): LocalDate? {
    // Checking hasExtra first keeps the default 0 from turning into epoch day 0 when the key is
    // absent.
    return if (hasExtra(key))
        LocalDate.ofEpochDay(getLongExtra(key, 0))
    else null
}

fun Intent.putLocalDateExtra(
    key: String, localDate: LocalDate?
) = this.apply {
    // Stores the date as an epoch-day Long. A null date adds nothing.
    localDate?.let { putExtra(key, it.toEpochDay()) }
}

/**
 * The search starts at the parent, so the view itself never matches. It returns null once a parent
 * is not a View.
 */
fun View.findAncestorById(id: Int) = (parent as? View).let {
    var ancestor = it
    while (ancestor != null) {
        if (ancestor.id == id) break
        ancestor = ancestor.parent as? View
    }
    ancestor
}

val View.startPosition: Int
    get() = if (layoutDirection == View.LAYOUT_DIRECTION_LTR)
        left
    else
        (parent as View).width - right

val View.layoutGravity: Int
    get() {
        val layoutParams = layoutParams
        val gravity = when (layoutParams) {
            is CoordinatorLayout.LayoutParams -> layoutParams.gravity
            is LinearLayout.LayoutParams -> layoutParams.gravity
            is FrameLayout.LayoutParams -> layoutParams.gravity
            is ConstraintLayout.LayoutParams -> {
                (if (layoutParams.startToStart == 0) Gravity.START
                else 0) or
                (if (layoutParams.endToEnd == 0) Gravity.END
                else 0)
            }
            is RelativeLayout.LayoutParams -> {
                (if (layoutParams.rules[RelativeLayout.CENTER_HORIZONTAL] == RelativeLayout.TRUE) Gravity.CENTER_HORIZONTAL
                else 0) or
                (if (layoutParams.rules[RelativeLayout.ALIGN_PARENT_END] == RelativeLayout.TRUE) Gravity.END
                else 0) or
                (if (layoutParams.rules[RelativeLayout.CENTER_IN_PARENT] == RelativeLayout.TRUE) Gravity.CENTER_HORIZONTAL
                else 0) or
                (if (layoutParams.rules[RelativeLayout.ALIGN_PARENT_START] == RelativeLayout.TRUE) Gravity.START
                else 0)
            }
            else -> throw UnsupportedOperationException("Unhandled layout type ${parent.javaClass.name}")
        }
        // Keeps only the horizontal gravity bits, including the relative START and END flags.
        // Layout params of any type not listed throw.
        return gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
    }

fun Activity.registerActivityReceiver(
    broadcastReceiver: BroadcastReceiver, intentFilter: IntentFilter
) {
    // From Android O the overload taking a flag is used to register the receiver as exported.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
    } else {
        registerReceiver(broadcastReceiver, intentFilter)
    }
}

fun Context.registerContextReceiver(
    broadcastReceiver: BroadcastReceiver, intentFilter: IntentFilter
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
    } else {
        registerReceiver(broadcastReceiver, intentFilter)
    }
}
