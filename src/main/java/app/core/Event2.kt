package app.core

/**
 * Holds content that is meant to be consumed only once.
 */
open class Event2<out T>(private val content: T? = null) {
  private var hasBeenHandled = false

  /**
   * Returns the content and prevents its use again.
   */
  fun getContentIfNotHandled(): T? {
    return if (hasBeenHandled) {
      null
    } else {
      // Only the first call returns the content; every later call returns null. Null content also
      // returns null.
      hasBeenHandled = true
      content
    }
  }

  /**
   * Returns the content, even if it's already been handled.
   */
  fun peekContent(): T? = content

  /**
   * Equality includes the handled flag, so a consumed event no longer equals an unconsumed one.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is Event2<*>) return false
    if (other.hasBeenHandled != hasBeenHandled) return false
    return other.content == this.content
  }
}
