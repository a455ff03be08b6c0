/*
 * Maps every TextStates value to the same connecting string resource and ignores its argument.
 */
package com.bridavia.ebtframework.ui.ebt.register

import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.ui.ebt.TextStates

internal object RegisterEbtTextValue : (TextStates) -> Int {
    override fun invoke(data: TextStates): Int {
        return R.string.bridavia_register_connecting
    }
}
