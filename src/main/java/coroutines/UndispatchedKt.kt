/*
 * Runs a suspend block at once on the caller's thread, without dispatching first, and turns its
 * immediate outcome into a result. startCoroutineUndispatched runs the block until its first
 * suspension with the completion context's thread elements installed. If the block returns without
 * suspending, it resumes the completion itself. runInScope uses the ScopeCoroutine as the
 * continuation; on a direct result it completes the scope once, then returns the value or throws
 * the cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        updateThreadContext(context, null).let {
            try {
                startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
            } finally {
                // This runs in finally so the thread's context elements are put back even when the
                // block throws.
                restoreThreadContext(context, it)
            }
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        actualCompletion.resume(result as T)
    }
}

internal fun <T, R> ScopeCoroutine<in T>.runInScope(
    receiver: R,
    block: suspend (R) -> T
): Any? {
    return try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }.let { result ->
        when {
            result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
            else -> makeCompletingOnce(result).let { state ->
                when {
                    // Children are still running, so the scope finishes later and the caller must
                    // suspend.
                    state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                    state is CompletedExceptionally -> throw state.cause
                    else -> state.unboxState()
                }
            }
        }
    }
}
