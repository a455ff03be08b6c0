/*
 * Adapts the fragment's renderUpdateStatus to a plain (UpdateStatus) -> Unit function, passing
 * each status straight through.
 */
package com.bridavia.ebtframework.ui.ebt.update

import com.bridavia.ebtframework.model.UpdateStatus

internal class UpdateTagFragmentRenderUpdateStatusAdapter(private val fragment: UpdateTagFragment) :
        (UpdateStatus) -> Unit {
  override fun invoke(status: UpdateStatus) {
    fragment.renderUpdateStatus(status)
  }
}
