/*
 * Turns the callback-based Install Referrer connection into a suspend call. Whichever listener
 * callback fires completes a CompletableDeferred, and the caller awaits it. Only an OK setup
 * response yields referrer details; other response codes and disconnects give null, and the
 * connection is ended on every path.
 */
package com.evriro.taonga.utils

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import kotlinx.coroutines.CompletableDeferred

suspend fun getInstallReferrer(context: Context): ReferrerDetails? {
    val client = InstallReferrerClient.newBuilder(context.applicationContext).build()
    val deferredResult = CompletableDeferred<ReferrerDetails?>()
    client.startConnection(object : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            deferredResult.complete(
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // The details are read before the also block ends the connection.
                        client.installReferrer
                    }
                    else -> null
                }.also {
                    client.endConnection()
                }
            )
        }

        override fun onInstallReferrerServiceDisconnected() {
            client.endConnection()
            // complete has no effect if setup already completed the deferred.
            deferredResult.complete(null)
        }
    })
    return deferredResult.await()
}
