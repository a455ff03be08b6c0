/*
 * Runs the commands from updateData through ebtManager, passes each progress report to the
 * callback, and returns the verify data that results.
 */
package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.UpdateData
import com.bridavia.ebtlibrary.model.UpdateProgress
import com.bridavia.ebtlibrary.model.VerifyData

internal suspend fun BridaviaEbtLibrary.getUpdateVerifyData(
    updateData: UpdateData,
    onUpdateProgress: (UpdateProgress, Float) -> Unit
): VerifyData = ebtManager.updateEbt(updateData.commands, onUpdateProgress)
