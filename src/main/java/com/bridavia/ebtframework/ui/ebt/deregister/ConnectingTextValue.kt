/*
 * Maps every text state to the same deregister "connecting" string resource, ignoring its
 * argument.
 */
package com.bridavia.ebtframework.ui.ebt.deregister

import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.ui.ebt.TextStates

internal object ConnectingTextValue : Function1<TextStates,Int> {

    override fun invoke(textState: TextStates): Int = R.string.bridavia_deregister_connecting

}
