package com.bridavia.ebtframework.ui.ebt.deregister

import androidx.lifecycle.Observer

/**
 * Adapts a plain function to a LiveData [Observer]; two adapters are equal when they wrap the same function.
 */
internal class DeregisterFragmentObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) = function(value)

    /**
     * A new adapter around the same function equals an earlier one, so equality-based lookups such
     * as removing an observer match it.
     */
    override fun equals(other: Any?): Boolean =
        other is DeregisterFragmentObserver && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
