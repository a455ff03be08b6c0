/*
 * Wraps one scrollable child inside a ViewPager2 and decides, gesture by gesture, whether the
 * pager or the child gets the drag. On each intercepted event it finds the nearest ViewPager2
 * ancestor. If the child can scroll along the pager's axis, it blocks the pager's interception at
 * touch down. Once the drag passes the touch slop, it keeps or releases that block depending on
 * the drag's main axis and whether the child can still scroll that way. downX and downY carry the
 * touch-down position between calls.
 */
package com.jalvalor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.sign

class NestedScrollableHost(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private var touchSlop = 0
    private var downX = 0f
    private var downY = 0f

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private fun canScroll(
        orientation: Int,
        delta: Float
    ): Boolean {
        // A finger moving right or down scrolls content back toward its start, hence the negation:
        // dx=+30 gives direction -1, which asks whether the child can scroll left. A zero delta
        // gives direction 0.
        val direction = -delta.sign.toInt()
        return when (orientation) {
            // 0 and 1 match ViewPager2's horizontal and vertical orientations. With no child the
            // answer is false, and any other orientation throws.
            0 -> getChild()?.canScrollHorizontally(direction) ?: false
            1 -> getChild()?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    // Decides whether the parent ViewPager2 may intercept the current gesture.
    private fun handleParentIntercept(event: MotionEvent) {
        val parentViewPager = getParentViewPager() ?: return
        val orientation = parentViewPager.orientation
        // A child that cannot scroll either way along this axis leaves the pager's normal
        // interception untouched.
        if (!canScroll(orientation, -1f) &&
            !canScroll(orientation, 1f)
        ) return
        if (event.action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val dx = event.x - downX
            val dy = event.y - downY
            val isHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL
            // Movement along the pager's axis counts half, so the cross axis wins close calls. In
            // a horizontal pager, dx=40 and dy=25 give 20 against 25, which is vertical and lets
            // the pager intercept. dx=40 and dy=15 give 20 against 15, which is horizontal, so the
            // child keeps the drag while it can still scroll that way.
            val scaledDx = abs(dx) * if (isHorizontal) .5f else 1f
            val scaledDy = abs(dy) * if (isHorizontal) 1f else .5f
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isHorizontal != (scaledDy > scaledDx)) {
                    if (canScroll(
                            orientation,
                            if (isHorizontal) dx else dy
                        )
                    ) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                } else {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
    }

    private fun getChild(): View? {
        return if (childCount > 0) getChildAt(0) else null
    }

    private fun getParentViewPager(): ViewPager2? {
        var v: View? = parent as? View
        // Stops at the first ViewPager2, or returns null once a parent is not a View, such as at
        // the root.
        while (v != null && v !is ViewPager2) {
            v = v.parent as? View
        }
        return v as? ViewPager2
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleParentIntercept(e)
        // The host only steers its parent's interception; its own result is always FrameLayout's.
        return super.onInterceptTouchEvent(e)
    }
}
