/*
 * Wraps a DeregisterFragment as a function that forwards each UpdateStatus to its
 * renderUpdateStatus.
 */
package com.bridavia.ebtframework.ui.ebt.deregister

import com.bridavia.ebtframework.model.UpdateStatus

internal class RenderUpdateStatusReference(private val fragment: DeregisterFragment) :
    Function1<UpdateStatus,Unit> {
    override fun invoke(status: UpdateStatus) {
        return fragment.renderUpdateStatus(status)
    }
}
