/*
 * Edits a view's layout params in place and reassigns them so the change applies: one function
 * sets only the bottom margin, the other sets or clears a ConstraintLayout bottom-to-top
 * constraint.
 */
package com.bridavia.ebtlibrary.util

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import timber.log.Timber

fun setBottomMargin(view: View, bottomMargin: Float) {
    try {
        val params = (view.layoutParams as ConstraintLayout.LayoutParams)
        // Left, top and right margins are kept; the Float bottom margin is truncated, so 12.7
        // becomes 12.
        params.setMargins(
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin  ?: 0,
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin  ?: 0,
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin  ?: 0,
            bottomMargin.toInt()
        )
        view.layoutParams = params
    } catch (e : ClassCastException) {
        // Params that are not ConstraintLayout params retry as FrameLayout params; any other
        // params type throws from this cast.
        Timber.e(e.message)
        val params = (view.layoutParams as FrameLayout.LayoutParams)
        params.setMargins(
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin  ?: 0,
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin  ?: 0,
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin  ?: 0,
            bottomMargin.toInt()
        )
        view.layoutParams = params
    }
}

fun setLayoutConstraintBottomToTopOf(view: View, targetId: Int) {
    val params = (view.layoutParams as ConstraintLayout.LayoutParams)
    // A targetId of 0 writes UNSET, clearing the constraint; any other value is used as the target
    // view id.
    params.bottomToTop = if (targetId == 0) ConstraintLayout.LayoutParams.UNSET else targetId
    view.layoutParams = params
}
