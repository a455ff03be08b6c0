/*
 * Completes a settable worker-result future with one of two fixed results through private
 * extensions, which the two public functions wrap; TAG is built by
 * ConnectivityReceiver.tagWithPrefix.
 */
package app.constraints

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture
import app.work.ConnectivityReceiver

val TAG: String = ConnectivityReceiver.tagWithPrefix("ConstraintTrkngWrkr")

private fun SettableFuture<ListenableWorker.Result>.hasUnmeteredState(): Boolean {
  return set(ListenableWorker.Result.a())
}

private fun SettableFuture<ListenableWorker.Result>.hasNotRoamingState(): Boolean {
  return set(ListenableWorker.Result.b())
}

/**
 * Returns the Boolean from set, which is false when the future was already completed.
 */
fun matchesUnmetered(future: SettableFuture<ListenableWorker.Result>) = future.hasUnmeteredState()

fun matchesNotRoaming(future: SettableFuture<ListenableWorker.Result>) = future.hasNotRoamingState()
