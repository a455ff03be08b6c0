/*
 * Runs one tag update from start to finish. It reads the tag's info over the preflight protocol,
 * sends it with the label to the repository for update data, runs the returned commands on the
 * tag, then confirms the result with the repository. The outcome is registered as "success" or
 * "error".
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DecodedLabelData
import com.bridavia.ebtlibrary.model.DeviceInfo
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.UpdateProgress
import kotlinx.coroutines.withContext
import logging.ErrorLogger

internal suspend fun BridaviaEbtLibrary.runUpdateEbt(
    labelData: String,
    decodedLabelData: DecodedLabelData,
    onEbtFound: (DeviceInfo) -> Unit,
    onError: (Exception) -> Unit,
    onUpdateProgress: (UpdateProgress, progress: Float) -> Unit,
    discoveredEbt: DiscoveredEbt,
    email: String
) {
    // Declared outside the try so the catch can register any device info obtained before a
    // failure; it stays null if the failure comes before the update data arrives.
    var deviceInfo: DeviceInfo? = null
    try {
        onUpdateProgress(UpdateProgress.CONNECTING, 3f)

        val ebtInfoVerifyData = withContext(defaultDispatcher) {
            // If the preflight data or its protocol is null, "!!" throws, and the catch reports it
            // like any other failure.
            ebtManager.getEbtInfo(BridaviaEbtLibrary.preflightData!!.protocol!!, discoveredEbt)
        }

        val updateData = withContext(defaultDispatcher) {
            bridaviaRepository.getUpdateData(
                email, discoveredEbt.protocolDescription, labelData, ebtInfoVerifyData
            )
        }

        deviceInfo = updateData.deviceInfo
        deviceInfo?.let { onEbtFound(it) }

        val updateVerifyData = withContext(defaultDispatcher) {
            // The manager is handed onUpdateProgress, so any progress between 3 and 80 comes from
            // its own calls.
            ebtManager.updateEbt(updateData.commands, onUpdateProgress)
        }

        onUpdateProgress(UpdateProgress.VERIFYING, 80f)
        withContext(defaultDispatcher) {
            // A null labelId throws here, after the commands have already run on the tag, so the
            // run is registered as "error".
            bridaviaRepository.confirmUpdate(
                discoveredEbt.protocolDescription.deviceType,
                discoveredEbt.protocolDescription,
                updateVerifyData,
                updateData.labelId!!
            )
        }

        registerUpdateEbtInfo(labelData, decodedLabelData, "success", deviceInfo)
        onUpdateProgress(UpdateProgress.SUCCESS, 100f)
    } catch (e: Exception) {
        registerUpdateEbtInfo(labelData, decodedLabelData, "error", deviceInfo)
        ErrorLogger.logError(e)
        onError(e)
    } finally {
        // Runs on both success and failure.
        ebtManager.stopNfcLostCallback()
    }
}
