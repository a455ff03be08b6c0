/*
 * Maps any text state to the firmware-connecting string resource, ignoring the state argument.
 */
package com.bridavia.ebtframework.ui.ebt.firmware

import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.ui.ebt.TextStates

private object ConnectingTextValue : (TextStates) -> Int {
    override fun invoke(state: TextStates): Int = R.string.bridavia_update_firmware_connecting
}
