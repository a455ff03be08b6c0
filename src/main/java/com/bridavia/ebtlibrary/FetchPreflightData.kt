package com.bridavia.ebtlibrary

import com.bridavia.ebtlibrary.model.PreflightData

/**
 * Get the device preflight data from the Bridavia repository.
 *
 * @return the [PreflightData] returned by the repository.
 */
internal suspend fun BridaviaEbtLibrary.fetchPreflightData(): PreflightData {
    // Suspends until the repository answers; its exceptions reach the caller unchanged.
    return bridaviaRepository.getPreflightData()
}
