/*
 * A text view that switches between two text appearances, read from styled attributes, as its
 * selected state changes. drawableStateChanged runs on each drawable state change, including
 * selection, and re-applies the appearance for the current state.
 */
package com.jalvalor.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.res.StyleableIds

class TabTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context,
    attrs,
    defStyleAttr
) {

    var defaultTextAppearance = 0
    var selectedTextAppearance = 0

    /**
     * Remembers the last id applied, so setTextAppearance runs only on a real switch. An id of 0
     * is skipped, so the previous appearance stays. Assigning the public ids takes effect only at
     * the next state change.
     */
    private var appliedAppearance = 0

    init {
        context.obtainStyledAttributes(attrs, StyleableIds.P).apply {
            defaultTextAppearance = getResourceId(StyleableIds.Q, 0)
            selectedTextAppearance = getResourceId(StyleableIds.R, 0)
            recycle()
        }
        applyTextAppearance()
    }

    private fun applyTextAppearance() {
        val tid: Int = if (isSelected) selectedTextAppearance else defaultTextAppearance
        if (tid != 0 && tid != appliedAppearance) {
            appliedAppearance = tid
            TextViewCompat.setTextAppearance(this, tid)
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        applyTextAppearance()
    }
}
