/*
 * A ViewPager whose swiping can be switched off. While swipeable is false, both touch handlers
 * return false, so the pager neither intercepts nor handles drags.
 */
package com.jalvalor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private var swipeable = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (swipeable) super.onInterceptTouchEvent(event) else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (swipeable) super.onTouchEvent(event) else false
    }

    // Page changes are animated only while swiping is enabled.
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, swipeable)
    }

    /**
     * Takes effect from the next touch event and leaves the current page as it is.
     */
    fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }
}
