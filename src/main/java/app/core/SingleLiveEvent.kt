package app.core

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.c0_2
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : c0_2<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // When this check holds, the observer is never registered and only a warning is logged, so
        // later observers receive nothing.
        if (h()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
            return
        }
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun o(value: T?) {
        pending.set(true)
        super.o(value)
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
