/*
 * Holds one optional callback that starts as an empty lambda, so invokeCallback does nothing until
 * setCallback is called, and again after clearCallback.
 */
package app.core

class CallbackHolder {

    private var callback: (() -> Unit)? = {}

    fun invokeCallback() {
        callback?.invoke()
    }

    fun clearCallback() {
        callback = null
    }

    fun onStart() {

    }

    fun setCallback(callback: (() -> Unit)? = null) {
        this.callback = callback
    }
}
