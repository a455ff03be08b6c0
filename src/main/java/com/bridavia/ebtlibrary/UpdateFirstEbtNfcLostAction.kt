/*
 * When invoked, calls the optional onNfcLost hook first, then cancels the library's clearJob or
 * updateJob as isClearing selects; a null job is skipped.
 */
package com.bridavia.ebtlibrary

private class UpdateFirstEbtNfcLostAction(
    private val onNfcLost: (() -> Unit)?,
    private val isClearing: Boolean,
    private val library: BridaviaEbtLibrary
) : () -> Unit {
    override operator fun invoke() {

        onNfcLost?.invoke()


        if (isClearing) {
            library.clearJob?.cancel()
        } else {
            library.updateJob?.cancel()
        }

    }
}
