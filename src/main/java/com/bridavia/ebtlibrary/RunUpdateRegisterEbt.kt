/*
 * Runs an EBT update-and-register sequence of four library calls on the library's default
 * dispatcher, each using results of earlier ones. Progress goes out at fixed percentages, and a
 * success or error record is written through registerUpdateEbtInfo either way.
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DeviceInfo
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.UpdateProgress
import com.bridavia.ebtlibrary.model.ebt_request.EbtRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * deviceInfo is a caller-owned reference, so the device found mid-run stays visible to the caller
 * and to the catch block after a failure.
 */
internal suspend fun runUpdateRegisterEbt(
        library: BridaviaEbtLibrary,
        discoveredEbt: DiscoveredEbt,
        ebtRequest: EbtRequest,
        onUpdateProgress: (UpdateProgress, Float) -> Unit,
        deviceInfo: Ref.ObjectRef<DeviceInfo?>,
        onError: (e: Exception) -> Unit,
        onEbtFound: (DeviceInfo) -> Unit
) {
    try {
        onUpdateProgress.invoke(UpdateProgress.CONNECTING, 3f)
        val verifyData =
                withContext(library.defaultDispatcher) { library.getEbtInfoVerifyData(discoveredEbt) }

        val updateData =
                withContext(library.defaultDispatcher) {
                    library.getUpdateData(discoveredEbt, verifyData, ebtRequest)
                }
        // This is stored before the later steps, so an error from them still records the device; a
        // failure before this point records whatever the reference already held.
        deviceInfo.element = updateData.deviceInfo
        deviceInfo.element?.let { onEbtFound.invoke(it) }

        val verifyData2 =
                withContext(library.defaultDispatcher) {
                    // Gets the progress callback, so any reports between 3 and 80 percent come
                    // from inside this call.
                    library.getUpdateVerifyData(updateData, onUpdateProgress)
                }

        onUpdateProgress.invoke(UpdateProgress.VERIFYING, 80f)
        withContext(library.defaultDispatcher) {
            library.confirmRegisterEbt(discoveredEbt, verifyData2, ebtRequest, updateData)
        }

        onUpdateProgress.invoke(UpdateProgress.SUCCESS, 100f)
        library.registerUpdateEbtInfo(
                operation = "success",
                info = deviceInfo.element
        )
    } catch (e: Exception) {
        library.registerUpdateEbtInfo(operation = "error", info = deviceInfo.element)
        Logger.logError(e)
        onError.invoke(e)
    } finally {
        // Stop NFC device lost callbacks
        library.ebtManager.stopNfcLostCallback()
    }
}
