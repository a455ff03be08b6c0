/*
 * Wraps a Kotlin function as a LiveData Observer that passes each changed value straight to it.
 */
package com.bridavia.ebtframework.ui.ebt.image

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ImageFragmentObserver(
    private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hashCode depend only on the wrapped function, so two adapters around the same
     * function count as the same observer.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            this.getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = this.getFunctionDelegate().hashCode()
}
