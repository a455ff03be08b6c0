/*
 * Wraps a function as a LiveData Observer that passes each value to it. Equality and hash code
 * follow the wrapped function, so two wrappers around the same function count as equal observers.
 */
package com.bridavia.ebtframework.ui.ebt.update

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class UpdateEbtFragmentObserver(
    private val function: (Any?) -> Unit,
) : Observer<Any?>, FunctionAdapter {
  override fun onChanged(value: Any?) {
    function(value)
  }

  override fun getFunctionDelegate(): Function<*> = function

  /**
   * Matches any Observer that is also a FunctionAdapter with an equal delegate, not only instances
   * of this class.
   */
  override fun equals(other: Any?): Boolean {
    return other is Observer<*> && other is FunctionAdapter &&
        getFunctionDelegate() == other.getFunctionDelegate()
  }

  override fun hashCode(): Int {
    return getFunctionDelegate().hashCode()
  }
}
