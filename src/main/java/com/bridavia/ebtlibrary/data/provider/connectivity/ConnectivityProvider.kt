/*
 * A seam over network detection; DefaultConnectivityProvider is the implementation backed by
 * ConnectivityManager.
 */
package com.bridavia.ebtlibrary.data.provider.connectivity

internal interface ConnectivityProvider {

    /**
     * Name of the current network, or null when there is none.
     */
    fun getNetworkName(): String?

}
