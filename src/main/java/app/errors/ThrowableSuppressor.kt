/*
 * Adds one throwable to another as suppressed by calling Throwable's addSuppressed through
 * reflection, and does nothing when that method was not found; createReflector returns a new b_2
 * typed as c_2.
 */
package app.errors

import oe.b_2
import oe.c_2
import java.lang.reflect.Method

open class ThrowableSuppressor {

  open fun addSuppressedException(cause: Throwable, exception: Throwable) {
    // The safe call skips the invoke when the lookup found nothing; cause receives exception as
    // its suppressed throwable.
    SuppressMethods.addSuppressedMethod?.invoke(cause, exception)
  }

  open fun createReflector(): c_2 {
    return b_2()
  }

  // Throwable's suppression methods, looked up reflectively; null where the runtime lacks them
  private object SuppressMethods {
    @JvmField
    val addSuppressedMethod: Method?

    @JvmField
    val getSuppressedMethod: Method?

    init {
      val throwableMethods = Throwable::class.java.methods
      addSuppressedMethod = throwableMethods
        .firstOrNull { it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java }
      getSuppressedMethod = throwableMethods
        .firstOrNull { it.name == "getSuppressed" }
    }
  }
}
