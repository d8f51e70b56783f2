/*
 * Tracks whether the network is up and passes only real changes to the facade callbacks. The
 * network listener is registered after super.registerFacadeCallbacks, and the flag starts true, so
 * a first connect event sends nothing.
 */
package com.evriro.taonga.jni

import com.evriro.banan.network.registerNetworkListener
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.jni.generated.IJnioFacadeCallbacks

class AndroidNetworkConnectionStateDelegate(private val activity: TaongaActivity) : DelegateBase() {
    var isNetworkConnected = true
        private set

    override fun registerFacadeCallbacks(callbacks: IJnioFacadeCallbacks) {
        super.registerFacadeCallbacks(callbacks)
        activity.registerNetworkListener(
            onConnected = ::onNetworkConnected,
            onDisconnected = ::onNetworkDisconnected
        )
    }

    private fun onNetworkConnected() {
        // Reports only a change from disconnected, so repeated connect events stay silent.
        if (!isNetworkConnected) callbacks.handleNetworkStateChanged(true)
        isNetworkConnected = true
    }

    private fun onNetworkDisconnected() {
        if (isNetworkConnected) callbacks.handleNetworkStateChanged(false)
        isNetworkConnected = false
    }
}
