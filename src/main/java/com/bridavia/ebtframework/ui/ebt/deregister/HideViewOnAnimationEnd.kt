/*
 * Removes the held view from layout by setting it GONE when the attached animation finishes.
 */
package com.bridavia.ebtframework.ui.ebt.deregister

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HideViewOnAnimationEnd(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
