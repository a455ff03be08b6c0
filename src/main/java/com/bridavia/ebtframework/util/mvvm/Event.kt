/*
 * A one-shot wrapper for LiveData plus an observer that honours it. The handled flag lives in the
 * event, so when several observers share one event only the first receives the content.
 */
package com.bridavia.ebtframework.util.mvvm

import androidx.lifecycle.Observer

/** A LiveData value that is to be handled once (navigation, a message). */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * Flips the flag on the first read, so every later call returns null; peekContent ignores the
     * flag.
     */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}

/** An event without content. */
class EmptyEvent : Event<Unit>(Unit)

/** Calls [onUnhandled] only for events not handled yet. */
class EventObserver<T>(private val onUnhandled: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(onUnhandled)
    }
}
