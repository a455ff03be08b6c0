/*
 * A function object that forwards each UpdateStatus it receives to the held fragment's
 * renderUpdateStatus.
 */
package com.bridavia.ebtframework.ui.ebt.image

import com.bridavia.ebtframework.model.UpdateStatus

internal class SetupLiveDataStatusFunction(
    private val fragment: ImageFragment
) : Function1<UpdateStatus, Unit> {
    override fun invoke(status: UpdateStatus) {
        fragment.renderUpdateStatus(status)
    }
}
