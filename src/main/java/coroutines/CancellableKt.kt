/*
 * Starts coroutines through the cancellable dispatch path of kotlinx.coroutines. The continuation
 * is wrapped by its context's interceptor and resumed with Unit, so the body runs on the
 * dispatcher and honours cancellation of its Job. If starting throws, the failure is reported to
 * the completion continuation and also rethrown to the caller.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

// Reports the failure to the continuation, then rethrows it to the caller.
private fun handleFailure(continuation: Continuation<*>, exception: Throwable) {
    continuation.resumeWith(Result.failure(exception))
    throw exception
}

/**
 * On failure, fatalCompletion receives the exception, not this continuation.
 */
internal fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        handleFailure(fatalCompletion, e)
    }
}

internal fun <R, T> (suspend (R) -> T).startCoroutineCancellableWithCancel(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) = try {
    createCoroutineUnintercepted(receiver, completion).intercepted()
        .resumeCancellableWith(Result.success(Unit), onCancellation)
} catch (e: Throwable) {
    handleFailure(completion, e)
}
