/*
 * Reports NFC loss to the optional listener, then cancels the library's current registerJob.
 */
package com.bridavia.ebtlibrary

internal class StopRegisterFirstEbt(
    private val onNfcLost: (() -> Unit)?,
    private val library: BridaviaEbtLibrary
) : () -> Unit {
    override fun invoke() {
        onNfcLost?.invoke()
        library.registerJob?.cancel()
    }
}
