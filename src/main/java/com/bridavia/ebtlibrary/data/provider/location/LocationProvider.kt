/*
 * Abstracts suspending access to the current location, which may be null.
 */
package com.bridavia.ebtlibrary.data.provider.location

import android.location.Location

internal interface LocationProvider {

    suspend fun getCurrentLocation(): Location?

}
