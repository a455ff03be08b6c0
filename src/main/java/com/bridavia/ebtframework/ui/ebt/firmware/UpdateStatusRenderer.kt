/*
 * Adapts the fragment's renderUpdateStatus into a function value and forwards each UpdateStatus
 * straight to it.
 */
package com.bridavia.ebtframework.ui.ebt.firmware

import com.bridavia.ebtframework.model.UpdateStatus

private class UpdateStatusRenderer(private val fragment: UpdateFirmwareFragment) : (UpdateStatus) -> Unit {
    override fun invoke(status: UpdateStatus) = fragment.renderUpdateStatus(status)
}
