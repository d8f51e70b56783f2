/*
 * Turns an Android service binding into a coroutine result. The deferred completes with a facade
 * that wraps the service binder in a Messenger, or is cancelled if the service disconnects.
 */
package com.evriro.taonga.emergency

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Messenger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

class BindToEmergencyServiceConnection(private val deferred: CompletableDeferred<EmergencyServiceFacade>, private val context: Context): ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // The lambda given to the facade unbinds this same connection through the stored context.
        val facade = EmergencyServiceFacade(Messenger(service)){
            context.unbindService(this)
        }
        deferred.complete(facade)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Cancelling has no effect once the deferred has already completed with a facade.
        deferred.cancel(CancellationException("Service disconnected"))
    }
}
