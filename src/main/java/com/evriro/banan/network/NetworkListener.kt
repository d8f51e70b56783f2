/*
 * Registers a default-network callback for an activity and unregisters it again; at most one
 * listener is kept per activity.
 */
package com.evriro.banan.network

import android.app.Activity
import android.net.ConnectivityManager
import java.util.WeakHashMap

private val callbacks = WeakHashMap<Activity, NetworkCallbackImpl>()

fun Activity.registerNetworkListener(onConnected: () -> Unit, onDisconnected: () -> Unit) {
    unregisterNetworkListener()
    val callback = NetworkCallbackImpl(onConnected, onDisconnected)
    getSystemService(ConnectivityManager::class.java)!!.registerDefaultNetworkCallback(callback)
    callbacks[this] = callback
}

fun Activity.unregisterNetworkListener() {
    callbacks.remove(this)?.let { getSystemService(ConnectivityManager::class.java)!!.unregisterNetworkCallback(it) }
}
