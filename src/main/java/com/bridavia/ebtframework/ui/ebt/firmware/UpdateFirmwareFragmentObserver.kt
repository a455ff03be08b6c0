/*
 * Adapts a plain function to a LiveData Observer and forwards every onChanged value to that
 * function; equality goes by the wrapped function rather than by adapter identity.
 */
package com.bridavia.ebtframework.ui.ebt.firmware

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class UpdateFirmwareFragmentObserver(private val function: (Any?) ->
    Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) = function(t)

    // Observers wrapping the same function are considered equal
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.functionDelegate

    /**
     * Hashes the same delegate that equals compares, keeping the two consistent in hash-based
     * collections.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
