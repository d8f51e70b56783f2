/*
 * Collapses Android network callbacks into one connected flag and calls onConnected or
 * onDisconnected only when it flips; capability updates count as connected when the internet
 * capability is present.
 */
package com.evriro.banan.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * An implementation of [ConnectivityManager.NetworkCallback].
 */
internal class NetworkCallbackImpl(val onConnected: () -> Unit, val onDisconnected: () -> Unit) : ConnectivityManager.NetworkCallback() {
    /**
     * Null until the first report, so the first callback always fires a lambda.
     */
    private var connected: Boolean? = null

    override fun onAvailable(network: Network) {
        setConnected(true)
    }

    override fun onUnavailable() {
        setConnected(false)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        setConnected(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
    }

    override fun onLost(network: Network) {
        setConnected(false)
    }

    private fun setConnected(value: Boolean) {
        // Example: onAvailable then onCapabilitiesChanged with internet yields one onConnected
        // call.
        if (connected == null || connected != value) {
            connected = value
            if (value) {
                onConnected()
            } else {
                onDisconnected()
            }
        }
    }
}
