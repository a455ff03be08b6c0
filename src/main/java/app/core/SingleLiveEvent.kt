/*
 * LiveData that delivers each value set at most once, to a single observer. setValue raises a
 * pending flag, and the wrapping observer clears it atomically before forwarding the value. send
 * posts from any thread and reaches setValue on the main thread, while set must be called on the
 * main thread.
 */
package app.core

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only active observers count, so an inactive one doesn't stop another registration.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
            return
        }
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    /** Sends a one-shot event, delivered on the main thread. */
    fun send(value: T) {
        postValue(value)
    }

    /** Sets the state now. */
    fun set(value: T) {
        setValue(value)
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
