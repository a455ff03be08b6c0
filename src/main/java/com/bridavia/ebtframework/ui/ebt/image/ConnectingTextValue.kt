/*
 * Maps any TextStates value to the same connecting string resource id, whatever state it receives.
 */
package com.bridavia.ebtframework.ui.ebt.image

import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.ui.ebt.TextStates

internal object ConnectingTextValue : Function1<TextStates, Int> {
    override fun invoke(p1: TextStates): Int {
        return R.string.bridavia_update_image_connecting
    }
}
