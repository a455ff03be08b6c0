/*
 * Hides the wrapped view by setting it to GONE when an animation ends, so it stops taking layout
 * space.
 */
package com.bridavia.ebtframework.ui.ebt.firmware

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

private class HideNfcInstructionsListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
