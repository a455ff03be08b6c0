/*
 * Hooks WebView's scroll callback to compare the visible bottom edge with the rendered content
 * height. The check runs on every scroll change, so the listener fires again on each scroll inside
 * the band.
 */
package com.bridavia.ebtframework.util.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView

/**
 * A WebView that tells a listener when its content has been scrolled to within
 * allowedDistance pixels of the bottom.
 */
class BottomReachedListenerWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    interface OnBottomReachedListener {
        fun onBottomReached(view: View)
    }

    private var onBottomReachedListener: OnBottomReachedListener? = null
    private var allowedDistance = 0

    fun setOnBottomReachedListener(listener: OnBottomReachedListener?, allowedDistance: Int) {
        this.onBottomReachedListener = listener
        this.allowedDistance = allowedDistance
    }

    fun clearOnBottomReachedListener() {
        onBottomReachedListener = null
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // contentHeight is unscaled, so it is multiplied by the zoom. For example, 2000 × 1.5 =
        // 3000; with t at 2300 and height 650 the gap is 50, which fires for an allowedDistance of
        // 60 but not for the default 0.
        val contentBottom = (contentHeight * scale).toInt()
        if (contentBottom - (t + height) <= allowedDistance) {
            onBottomReachedListener?.onBottomReached(this)
        }
    }
}
