/*
 * Wraps a fragment as a function value that forwards each UpdateStatus to its renderUpdateStatus
 * method.
 */
package com.bridavia.ebtframework.ui.ebt.register

import com.bridavia.ebtframework.model.UpdateStatus

internal class RenderUpdateStatusReference(
    private val fragment: RegisterEbtFragment
) : (UpdateStatus) -> Unit {
    override fun invoke(updateStatus: UpdateStatus) {
        fragment.renderUpdateStatus(updateStatus)
    }
}
