package com.bridavia.ebtframework.util.ext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * A launch whose uncaught exceptions are logged instead of crashing the app.
 */
fun CoroutineScope.safeLaunch(block: suspend CoroutineScope.() -> Unit): Job =
    launch(CoroutineExceptionHandler { _, throwable -> Timber.e(throwable) }, block = block)
