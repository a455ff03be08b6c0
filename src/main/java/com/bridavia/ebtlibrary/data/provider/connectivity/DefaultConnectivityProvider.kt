/*
 * Reports the active network's transport as a short label, asking ConnectivityManager on every
 * call with nothing cached. A missing service or missing capabilities give null, the same as no
 * network.
 */
package com.bridavia.ebtlibrary.data.provider.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

internal class DefaultConnectivityProvider(private val context: Context) : ConnectivityProvider {

    /**
     * The connection type of the active network ("wifi", "cellular", "ethernet", ...); reading
     * the Wi-Fi name would need a location permission on recent Android versions.
     */
    override fun getNetworkName(): String? {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return null
        // Checked in this order, so a network with both Wi-Fi and cellular transports reads
        // "wifi"; any transport not listed gives "other".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

}
