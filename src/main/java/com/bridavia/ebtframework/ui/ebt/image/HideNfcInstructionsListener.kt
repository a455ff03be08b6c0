/*
 * An animator listener that hides the given view with GONE once the animation ends, so it leaves
 * the layout.
 */
package com.bridavia.ebtframework.ui.ebt.image

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HideNfcInstructionsListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
