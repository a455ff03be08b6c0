/*
 * Hides the wrapped view by setting it to GONE when an animation ends, so it also stops taking
 * layout space.
 */
package com.bridavia.ebtframework.ui.ebt.register

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HideNfcInstructionsAnimatorListener(
    private val thisApply: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        thisApply.visibility = View.GONE
    }
}
