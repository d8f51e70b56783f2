/*
 * Binds to EmergencyService and hands the result back as a Deferred for the caller to await. The
 * Deferred completes with a facade around a Messenger once connected. It is cancelled if binding
 * fails, throws SecurityException, or the service disconnects. Releasing the facade unbinds.
 */
package com.evriro.taonga.emergency

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Messenger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

fun Context.bindToEmergencyService(): Deferred<EmergencyServiceFacade> {
    val deferred = CompletableDeferred<EmergencyServiceFacade>()
    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Wrap the binder in a Messenger; the facade unbinds this connection when released
            val messenger = Messenger(service)
            val facade = EmergencyServiceFacade(messenger) {
                unbindService(this)
            }
            deferred.complete(facade)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Cancelling an already completed Deferred has no effect, so a later disconnect does
            // not revoke a facade already delivered.
            deferred.cancel(CancellationException("Service disconnected"))
        }
    }
    try {
        val boundSuccessfully =
            bindService(
                Intent(applicationContext, EmergencyService::class.java),
                connection,
                0
            )
        if (!boundSuccessfully) {
            // A false return can still leave the connection registered, so it is unbound before
            // cancelling.
            unbindService(connection)
            deferred.cancel(CancellationException("Can't connect to the service"))
        }
    } catch (e: SecurityException) {
        deferred.cancel(CancellationException(e.message))
    }

    return deferred
}
