/*
 * Draws a row of small dot views as a page indicator. The number of dots comes from the
 * indicatorsCount XML attribute or from setIndicatorCount. Each count change clears the row and
 * recreates the dots as 8dp unselected circles. selectDot then restyles every child, so one dot
 * grows to 10dp and takes the selected drawable. selectDot reads children by index, so it relies
 * on the child list matching indicatorCount, which rebuildDots keeps true.
 */
package com.jalvalor.android.login.milesandbonuslandingscreen

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.onboarding.dpToPx
import app.res.DrawableRes
import app.res.StyleableIds

class DotIndicatorLayout(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {
    
    /**
     * Number of dots. It defaults to 0 when the attribute is absent, which leaves the row empty.
     */
    private var indicatorCount: Int = 0
    private var selectedIndex: Int = 0
    
    init {
        applyAttributes(context, attrs, 0)
    }
    
    /**
     * Reads the count from the styled attributes and recycles the TypedArray even if reading
     * fails. It then builds the dots.
     */
    private fun applyAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        context.obtainStyledAttributes(attrs, StyleableIds.DotIndicatorLayout, defStyleAttr, 0).apply {
            try {
                indicatorCount = getInt(StyleableIds.DotIndicatorLayout_indicatorsCount, 0)
            } finally {
                recycle()
            }
        }
        rebuildDots()
    }
    
    /**
     * Every dpToPx call casts context to Activity, so this view must be created with an Activity
     * context.
     */
    private fun rebuildDots() {
        removeAllViews()
        
        for (i in 0 until indicatorCount) {
            val dotView = View(context)
            // Each unselected slot takes 8dp plus 5dp margins on both sides, so 18dp along the
            // row.
            val layoutParams = LayoutParams(
                dpToPx(8f, context as Activity),
                dpToPx(8f, context as Activity)
            ).apply {
                setMargins(
                    dpToPx(5f, context as Activity),
                    dpToPx(5f, context as Activity),
                    dpToPx(5f, context as Activity),
                    dpToPx(5f, context as Activity)
                )
            }
            dotView.layoutParams = layoutParams
            dotView.setBackgroundResource(DrawableRes.dot_unselected)
            
            addView(dotView)
        }
    }
    
    fun selectDot(position: Int) {
        // Negative positions are ignored. The loop below only touches indices below
        // indicatorCount.
        if (position < 0 || position > indicatorCount) return
        
        selectedIndex = position
        
        // Update selected state
        for (i in 0 until indicatorCount) {
            val dotView = getChildAt(i)
            if (i == selectedIndex) {
                // Update size for selected item
                val layoutParams = LayoutParams(
                    dpToPx(10f, context as Activity),
                    dpToPx(10f, context as Activity)
                ).apply {
                    setMargins(
                        dpToPx(5f, context as Activity),
                        dpToPx(4f, context as Activity),
                        dpToPx(5f, context as Activity),
                        dpToPx(5f, context as Activity)
                    )
                }
                dotView.layoutParams = layoutParams
                dotView.setBackgroundResource(DrawableRes.dot_selected)
            } else {
                // Every other dot is reset to the unselected size and drawable, which clears any
                // earlier selection.
                dotView.layoutParams = LayoutParams(
                    dpToPx(8f, context as Activity),
                    dpToPx(8f, context as Activity)
                ).apply {
                    setMargins(
                        dpToPx(5f, context as Activity),
                        dpToPx(5f, context as Activity),
                        dpToPx(5f, context as Activity),
                        dpToPx(5f, context as Activity)
                    )
                }
                dotView.setBackgroundResource(DrawableRes.dot_unselected)
            }
        }
    }
    
    /**
     * Replaces all dots, so selection styling is lost until selectDot is called again.
     */
    fun setIndicatorCount(count: Int) {
        indicatorCount = count
        rebuildDots()
    }
}
