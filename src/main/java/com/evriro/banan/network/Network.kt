/*
 * Reports whether the active network offers internet access and names its transport. Both public
 * functions fetch the ConnectivityManager and bail out early when there is no active network or no
 * capabilities. The transport name comes from two index-aligned arrays.
 */
package com.evriro.banan.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

fun isNetworkConnected(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = cm.activeNetwork ?: return false
    val capabilities = cm.getNetworkCapabilities(network) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

fun getNetworkType(context: Context): String {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A missing network or missing capabilities gives "no_network", unlike "unknown" for an
    // unlisted transport.
    val network = cm.activeNetwork ?: return "no_network"
    val capabilities = cm.getNetworkCapabilities(network) ?: return "no_network"
    return detectTransportType(capabilities)
}

/**
 * Reordering this without transports would mislabel results.
 */
private val transportNames = arrayOf("cellular", "ethernet", "wifi")

// Same order as transportNames
private val transports = arrayOf(
    NetworkCapabilities.TRANSPORT_CELLULAR,
    NetworkCapabilities.TRANSPORT_ETHERNET,
    NetworkCapabilities.TRANSPORT_WIFI
)

@Suppress("KotlinConstantConditions")
private fun detectTransportType(capabilities: NetworkCapabilities): String {
    // The first match in array order wins, so a network reporting cellular and wifi yields
    // "cellular".
    return transports
        .mapIndexed { i, it ->
            if (capabilities.hasTransport(it)) transportNames[i]
            else null
        }
        .filterNotNull()
        .firstOrNull() ?: "unknown"
}
