/*
 * A Material text input layout that inflates its own edit field, configures it from styled
 * attributes (initial text, text appearance, editability, padding and input type), and picks an
 * end icon from an input style read from the same attributes. The constructor must keep its order:
 * inflate, find the edit field, read attributes, then call setStyle, which depends on the editable
 * flag set earlier. setError keeps errorState in step with the error text, and errorState's setter
 * refreshes the drawable state so onCreateDrawableState can merge one extra state into it. When a
 * click listener is attached, a tap on the layout becomes a click.
 */
package com.jalvalor.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.core.widget.TextViewCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.res.AttrRes
import app.res.DrawableRes
import res.LayoutIds
import app.res.StyleableIds
import res.ViewIds

class CustomTextInputLayout2 : TextInputLayout {

    private lateinit var editText: TextInputEditText
    /**
     * Read from attributes with a default of true; false makes the field non-focusable and removes
     * the clear-text icon for TEXT, EMAIL and SEARCH.
     */
    private var editable: Boolean = false
    private val endPadding: Int
    lateinit var type: InputStyle

    /**
     * Set by setError; the setter calls refreshDrawableState, so the extra state is added or
     * dropped on the next drawable state rebuild.
     */
    var errorState = false
        set(value) {
            field = value
            refreshDrawableState()
        }

    /**
     * The getter reads the edit field directly, so it reflects what the user typed. The setter
     * pushes the value into the field, which is why editText must be assigned before this is first
     * set in the constructor.
     */
    var text: CharSequence? = null
        get() {
            return editText.text
        }
        set(value) {
            field = value
            editText.setText(value)
        }

    enum class InputStyle {
        TEXT, EMAIL, DATE, ADD, SEARCH
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, AttrRes.a)

    @SuppressLint("CustomViewStyleable")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(LayoutIds.s, this, true)
        // Assigned before any use of text or padding below; touching the lateinit field earlier
        // would throw UninitializedPropertyAccessException.
        editText = findViewById(ViewIds.U6)!!
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            android.R.color.transparent,
            0
        )

        val ta = context.obtainStyledAttributes(
            attrs,
            StyleableIds.B, defStyleAttr, 0
        )
        // The integer attribute indexes InputStyle.values(): the default 0 gives TEXT and 3 gives
        // ADD, while a value outside 0..4 throws an index exception.
        type =
            InputStyle.values()[ta.getInteger(StyleableIds.I, 0)]
        text = ta.getString(StyleableIds.C)
        val textAppearance = ta.getResourceId(StyleableIds.E, 0)
        editable = ta.getBoolean(StyleableIds.H, true)
        if (!editable) {
            editText.isFocusable = false
            editText.isLongClickable = false
        }
        // -1 marks "not set": with no attribute the field keeps its own start padding, and with
        // 16px given the start padding becomes 16.
        val defStartPadding =
            ta.getDimensionPixelSize(StyleableIds.G, -1)
        val defBottomPadding =
            ta.getDimensionPixelSize(StyleableIds.F, editText.paddingBottom)
        val startPadding =
            if (defStartPadding != -1) defStartPadding else editText.paddingStart
        endPadding = if (defStartPadding != -1) defStartPadding else editText.paddingEnd
        editText.setPaddingRelative(
            startPadding,
            editText.paddingTop,
            endPadding,
            defBottomPadding
        )
        // -1 means no input type attribute, so the type from the inflated layout stays.
        val inputType =
            ta.getInt(StyleableIds.D, -1)
        if (inputType != -1) {
            editText.inputType = inputType
        }
        // Recycled after the last read; the text appearance below uses only the id saved earlier.
        ta.recycle()
        if (textAppearance != 0) {
            TextViewCompat.setTextAppearance(editText, textAppearance)
        }
        // Runs last because setStyle reads editable, which is set above.
        setStyle(type)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one spare slot so mergeDrawableStates can append the error state without
        // overflowing the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (errorState) mergeDrawableStates(drawableState, errorStateSet)
        return drawableState
    }

    companion object {
        private val errorStateSet = intArrayOf(AttrRes.c)
    }

    // A tap on the field is consumed and forwarded as a click on the layout itself.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return when (ev.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // Only ACTION_UP is intercepted, and only with a listener; returning true there
                // means the edit field gets a cancel instead of the up, so without a listener the
                // field behaves as usual.
                if (hasOnClickListeners()) {
                    callOnClick()
                    true
                } else false
            }
            else -> false
        }
    }

    override fun setError(errorText: CharSequence?) {
        super.setError(errorText)
        // Null or empty text clears the state: setError("Required") sets it to true, and
        // setError(null) sets it to false.
        errorState = !errorText.isNullOrEmpty()
    }

    /**
     * ADD and DATE always get a custom end icon; the other three styles get the clear-text icon
     * only when editable. This does not update the type property.
     */
    fun setStyle(type: InputStyle) {
        when (type) {
            InputStyle.ADD -> {
                setEndIconMode(END_ICON_CUSTOM)
                setEndIconDrawable(DrawableRes.E)
            }
            InputStyle.DATE -> {
                setEndIconMode(END_ICON_CUSTOM)
                setEndIconDrawable(DrawableRes.K)
            }
            InputStyle.TEXT, InputStyle.EMAIL, InputStyle.SEARCH -> {
                setEndIconMode(if (!editable) END_ICON_NONE else END_ICON_CLEAR_TEXT)
            }
        }
    }
}
