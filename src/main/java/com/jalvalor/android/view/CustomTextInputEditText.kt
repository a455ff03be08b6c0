/*
 * A Material text field that draws its own fixed hint inside the box while the text is empty, and
 * can add an error drawable state. The hint paint and layout are built lazily by their getters on
 * first draw and dropped by clearHintCache whenever the hint, its color or its font changes.
 * onTextChanged swaps the hint of the nearest enclosing TextInputLayout for a zero-width space
 * while the fixed hint is visible and restores it once text is typed. setFixedHintAppearance loads
 * color now and font asynchronously, clearing the caches after each.
 */
package com.jalvalor.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.textfield.TextInputLayout
import common.isEmptyOrNull
import lib.R as LibR
import res.R

class CustomTextInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = LibR.attr.editTextStyle
) : com.google.android.material.textfield.TextInputEditText(context, attrs, defStyleAttr) {

    /**
     * Null means the paint uses the default color of hintTextColors.
     */
    private var hintColor: Int? = null
    private var typeface: Typeface? = null

    /** Fixed hint shown when empty */
    var fixedHint: CharSequence = ""
        set(value) {
            field = value
            clearHintCache()
        }

    /**
     * Built from the current width, so it stays valid only until clearHintCache; while fixedHint
     * is empty the builder returns null and the getter retries on every access.
     */
    private var fixedHintLayout: Layout? = null
        get() {
            if (field == null) field = buildHintLayout()
            return field
        }

    private var fixedHintPaint: TextPaint? = null
        get() {
            if (field == null) field = buildHintPaint()
            return field
        }

    /**
     * Walks up all ancestors, not just the direct parent, and returns the nearest TextInputLayout
     * or null.
     */
    private val textInputLayout: TextInputLayout?
        get() {
            var parent = parent
            while (parent != null) {
                if (parent is TextInputLayout) {
                    return parent
                }
                parent = parent.parent
            }
            return null
        }

    /**
     * The layout's hint as it was before being replaced, used to restore it.
     */
    private var savedHint: CharSequence? = null
    private var showErrorIndicatorFlag = false

    var showErrorIndicator: Boolean
        get() = showErrorIndicatorFlag
        set(value) {
            showErrorIndicatorFlag = value
            refreshDrawableState()
        }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so mergeDrawableStates has room to add the error state.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (showErrorIndicator) mergeDrawableStates(state, errorStateSet)
        return state
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn after super.onDraw so the hint paints over the empty field.
        if (text.isEmptyOrNull()) {
            fixedHintLayout?.let { drawFixedHint(canvas, it) }
        }
    }

    private fun buildHintLayout(): Layout? {
        if (TextUtils.isEmpty(fixedHint)) return null

        var result: Layout? = null
        val boring = BoringLayout.isBoring(fixedHint, fixedHintPaint, null)
        // For example width 300 with start and end paddings 16 and 24 gives 260.
        val desiredWidth =
            width - compoundPaddingStart - compoundPaddingEnd
        val ellipsized = ellipsize != null

        // A single-line hint that fits uses BoringLayout; anything else falls through to a
        // StaticLayout that wraps or ellipsizes at desiredWidth.
        if (boring != null) {
            val bl = boring.width <= desiredWidth &&
                    (!ellipsized || boring.width <= desiredWidth)

            if (bl) {
                result = BoringLayout.make(
                    fixedHint,
                    fixedHintPaint,
                    desiredWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier,
                    lineSpacingExtra,
                    boring,
                    true
                )
            } else if (ellipsized && boring.width <= desiredWidth) {
                result = BoringLayout.make(
                    fixedHint,
                    fixedHintPaint,
                    desiredWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier,
                    lineSpacingExtra,
                    boring,
                    true,
                    ellipsize,
                    desiredWidth
                )
            }
        }

        if (result == null) {
            result = StaticLayout(
                fixedHint, 0, fixedHint.length,
                fixedHintPaint, desiredWidth,
                Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineSpacingExtra,
                true, ellipsize, desiredWidth
            )
        }
        return result
    }

    private fun buildHintPaint(): TextPaint {
        val p = TextPaint(paint)
        p.color = hintColor ?: hintTextColors.defaultColor
        typeface?.let { p.typeface = it }
        return p
    }

    private fun drawFixedHint(canvas: Canvas, hintLayout: Layout) {
        // For example height 120 with top and bottom paddings 20 gives 80; a 40-pixel hint
        // centered gets offset 20, so it starts at 40.
        val contentHeight = bottom - top - compoundPaddingTop - compoundPaddingBottom
        val gravity = gravity and Gravity.VERTICAL_GRAVITY_MASK
        val offset = when (gravity) {
            Gravity.CENTER_VERTICAL -> (contentHeight - hintLayout.height) * 0.5f
            Gravity.BOTTOM -> (contentHeight - hintLayout.height).toFloat()
            else -> 0f
        }
        val contentTop = compoundPaddingTop + offset
        canvas.save()
        // Horizontally the hint starts at the left compound padding.
        canvas.translate(compoundPaddingLeft.toFloat(), contentTop)
        hintLayout.draw(canvas)
        canvas.restore()
    }

    private fun clearHintCache() {
        fixedHintPaint = null
        // Setting the backing fields to null makes the getters rebuild them at the next draw.
        fixedHintLayout = null
        invalidate()
    }

    override fun onTextChanged(
        text: CharSequence?,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        textInputLayout?.let { through1 ->
            if (fixedHint.isNotEmpty()) {
                // Only replaces the hint when it currently equals fixedHint and the text is empty,
                // so an unrelated hint is left alone.
                if (through1.hint == fixedHint && (text == null || text.isEmpty() || text.isEmptyOrNull())
                ) {
                    savedHint = through1.hint
                    through1.hint = "\u200B"
                } else if (savedHint.isNullOrEmpty().not() &&
                    (text.isNullOrEmpty().not() && !text.isEmptyOrNull())
                ) {
                    through1.hint = savedHint
                }
            } else if (fixedHint.isEmpty() && savedHint.isNullOrEmpty().not()) {
                // When fixedHint has been cleared, the saved hint is put back.
                through1.hint = savedHint
            }
        }
    }

    fun setFixedHintAppearance(resId: Int) {
        // 0 means no appearance and leaves everything unchanged.
        if (resId == 0) return
        val a =
            context.obtainStyledAttributes(resId, R.styleable.CustomTextInputAppearance)
        val colors = a.getColorStateList(R.styleable.CustomTextInputAppearance_textColor)
        if (colors != null) {
            hintColor = colors.defaultColor
        }
        val familyId = a.getResourceId(R.styleable.CustomTextInputAppearance_fontFamily, 0)
        if (familyId != 0) {
            // The font arrives through the callback on the main looper; on success the typeface is
            // stored and the caches cleared, on failure the previous typeface stays.
            ResourcesCompat.getFont(
                context,
                familyId,
                object : ResourcesCompat.FontCallback() {
                    override fun onFontRetrievalFailed(reason: Int) {}
                    override fun onFontRetrieved(tf: Typeface) {
                        this@CustomTextInputEditText.typeface = tf
                        clearHintCache()
                    }
                },
                Handler(Looper.getMainLooper())
            )
        }
        a.recycle()
        // Clears right away so a new color shows without waiting for the font.
        clearHintCache()
    }

    companion object {
        /**
         * Merged into the drawable state while showErrorIndicator is true, so backgrounds can
         * style the error case.
         */
        private val errorStateSet = intArrayOf(R.attr.state_error)
    }
}
