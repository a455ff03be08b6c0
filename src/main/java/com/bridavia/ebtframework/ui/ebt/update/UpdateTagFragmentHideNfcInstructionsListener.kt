package com.bridavia.ebtframework.ui.ebt.update

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * A listener that sets the given view to [View.GONE] at onAnimationEnd.
 */
class UpdateTagFragmentHideNfcInstructionsListener internal constructor(private val view: View) : AnimatorListenerAdapter() {
  /**
   * An Animator also calls onAnimationEnd when cancelled, so the view ends up hidden either way.
   */
  override fun onAnimationEnd(animation: Animator) {
    view.visibility = View.GONE
  }
}
