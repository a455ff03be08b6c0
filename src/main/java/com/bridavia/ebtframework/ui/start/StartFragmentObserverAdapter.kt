/*
 * Wraps a function as an Observer that forwards each onChanged value to it; equality and hash use
 * the wrapped function, so two adapters around one function compare equal.
 */
package com.bridavia.ebtframework.ui.start

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class StartFragmentObserverAdapter<T : Any?>(
    private val function: Function1<T?, Unit>,
) : Observer<T>, FunctionAdapter {
    override val functionDelegate: Function<*>
        get() = this.function

    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            this.functionDelegate == other.functionDelegate

    override fun hashCode(): Int = this.functionDelegate.hashCode()

    override fun onChanged(value: T) = function.invoke(value)
}
