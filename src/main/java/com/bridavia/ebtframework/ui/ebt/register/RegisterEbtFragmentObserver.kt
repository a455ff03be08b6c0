/*
 * Adapts a plain (Any?) -> Unit lambda into an Observer, and exposes the lambda as its function
 * delegate so that equality is based on the wrapped function.
 */
package com.bridavia.ebtframework.ui.ebt.register

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class RegisterEbtFragmentObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function
    override fun onChanged(t: Any?) {
        function(t)
    }

    // Equal to any observer adapter that wraps an equal function
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the delegate, as equals compares it, so that equal adapters also share a hash code.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
