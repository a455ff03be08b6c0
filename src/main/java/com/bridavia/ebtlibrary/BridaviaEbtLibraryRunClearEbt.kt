/*
 * Clears a discovered EBT as one suspend extension on BridaviaEbtLibrary. It reads the device's
 * info and sends that to the repository to get clear commands. It then writes those commands to
 * the device and confirms the result with the repository, reporting progress at 3, 80 and 100
 * percent. Device info goes into a shared Ref, so the error path can still record it. A failure
 * records an "error" event and goes to onError, and the finally block stops the NFC lost callback
 * either way.
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.DecodedLabelData
import com.bridavia.ebtlibrary.model.DeviceInfo
import com.bridavia.ebtlibrary.model.DiscoveredEbt
import com.bridavia.ebtlibrary.model.UpdateProgress
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun BridaviaEbtLibrary.runClearEbt(
    deviceInfo: Ref.ObjectRef<DeviceInfo?>,
    labelData: String,
    decodedLabelData: DecodedLabelData,
    onError: (Exception) -> Unit,
    onEbtFound: (DeviceInfo) -> Unit,
    discoveredEbt: DiscoveredEbt,
    email: String,
    onUpdateProgress: (UpdateProgress, Float) -> Unit,
) {
    try {
        try {
            // connect to ebt
            onUpdateProgress(
                (UpdateProgress.CONNECTING),
                3f
            )

            // The device must be read first because its result is the verifyData that getClearData
            // needs. preflightData and its protocol must already be set, or the !! throws into the
            // catch below.
            val ebtInfoVerifyData = withContext(defaultDispatcher) {
                ebtManager.getEbtInfo(
                    protocol = BridaviaEbtLibrary.preflightData!!.protocol!!,
                    discoveredEbt = discoveredEbt
                )
            }
            val updateData = withContext(defaultDispatcher) {
                bridaviaRepository.getClearData(
                    email = email,
                    protocolDescription = discoveredEbt.protocolDescription,
                    labelData = labelData,
                    verifyData = ebtInfoVerifyData
                )
            }
            // This is set before the write, so a failure later in the flow still logs the device
            // info in the catch block.
            deviceInfo.element = updateData.deviceInfo
            deviceInfo.element?.let { onEbtFound.invoke(it) }

            // updateEbt gets the caller's progress callback, so it can report its own progress
            // while writing commands.
            val updateVerifyData = withContext(defaultDispatcher) {
                ebtManager.updateEbt(
                    commands = updateData.commands,
                    onUpdateProgress = onUpdateProgress
                )
            }

            // update status to verifying
            onUpdateProgress(
                (UpdateProgress.VERIFYING),
                80f
            )

            withContext(defaultDispatcher) {
                // If labelId is null, the !! throws after the device was already written, and the
                // failure is logged as an error.
                bridaviaRepository.confirmClear(
                    protocolDescription = discoveredEbt.protocolDescription,
                    deviceType = discoveredEbt.protocolDescription.deviceType,
                    verifyData = updateVerifyData,
                    labelId = updateData.labelId!!
                )
            }
            registerUpdateEbtInfo(
                uid = labelData,
                data = decodedLabelData,
                operation = "success",
                info = deviceInfo.element
            )
            onUpdateProgress(
                (UpdateProgress.SUCCESS),
                100f
            )
        } catch (e: Exception) {
            registerUpdateEbtInfo(
                uid = labelData,
                data = decodedLabelData,
                operation = "error",
                info = deviceInfo.element
            )
            Timber.e(e)
            onError.invoke(e)
        }
    } finally {
        // Because this is in finally, it also runs on cancellation or on throwables that are not
        // Exceptions, which skip the catch.
        ebtManager.stopNfcLostCallback()
    }
}
