/*
 * Runs action immediately, then again after each repeatMillis pause, until the scope or the
 * returned Deferred is cancelled.
 */
package com.bridavia.ebtlibrary.util.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

fun CoroutineScope.launchPeriodicAsync(repeatMillis: Long, action: () -> Unit) = async {
    while (isActive) {
        action()
        delay(repeatMillis)
    }
}
