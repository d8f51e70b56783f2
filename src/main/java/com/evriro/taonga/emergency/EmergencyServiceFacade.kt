/*
 * Requests crash support info from a separate service over Android Messenger IPC and returns it as
 * a Deferred. getCrashSupportInfo sends the crashlog id with replyTo set to this facade's own
 * Messenger. The reply arrives on the main looper in IncomingHandler, which parses its strings
 * into an HsSupportInfo and passes it to onMessage. onMessage completes the pending request for
 * that id and removes it. close only runs the unbind callback supplied at construction.
 */
package com.evriro.taonga.emergency

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.evriro.taonga.support.HsSupportInfo
import com.evriro.taonga.support.createHelpshiftCustomIssueFields
import com.evriro.taonga.support.parseCrashSupportInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import timber.log.Timber

class EmergencyServiceFacade : AutoCloseable {
    /**
     * Runs on the main looper; message codes other than MSG_GET_CRASHLOG_SUPPORT_INFO are only
     * logged.
     */
    class IncomingHandler(private val action: (String, HsSupportInfo) -> Unit) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Timber.d("Response from service: ${msg.what}")
            when (msg.what) {
                MSG_GET_CRASHLOG_SUPPORT_INFO -> {
                    // All four string keys must be present in the reply; a missing one throws
                    // here, on the main thread.
                    val crashlogId = msg.data.getString(IPC_CRASHLOG_ID)!!
                    val crashlogUrl = msg.data.getString(IPC_CRASHLOG_URL)!!
                    val crashMessage = msg.data.getString(IPC_CRASH_MESSAGE)!!
                    val crashlogSupportInfo = msg.data.getString(IPC_CRASHLOG_SUPPORT_INFO)!!
                    // On this path the third element of the support info is always null.
                    action(crashlogId, Triple(parseCrashSupportInfo(crashlogSupportInfo), createHelpshiftCustomIssueFields(crashlogUrl, crashMessage), null))
                }
            }
        }
    }

    private val handler = IncomingHandler(::onMessage)
    private val messenger = Messenger(handler)
    private val requests = mutableMapOf<String, CompletableDeferred<HsSupportInfo>>()

    constructor(outMsgr: Messenger, unbind: () -> Unit) {
        this.outMsgr = outMsgr
        this.unbind = unbind
    }

    override fun close() {
        unbind.invoke()
    }

    fun getCrashSupportInfo(crashlogId: String): Deferred<HsSupportInfo> {
        // While a request for the same id is pending, callers share its Deferred and no second
        // message is sent.
        if (requests.containsKey(crashlogId)) {
            return requests[crashlogId]!!
        }
        val deferred = CompletableDeferred<HsSupportInfo>()
        requests[crashlogId] = deferred
        val msg = Message.obtain(null, MSG_GET_CRASHLOG_SUPPORT_INFO)
        // Sends the reply to this facade's Messenger, so IncomingHandler receives it.
        msg.replyTo = messenger
        msg.data.putString(IPC_CRASHLOG_ID, crashlogId)
        try {
            outMsgr.send(msg)
        } catch (e: RemoteException) {
            Timber.e(e, "Unable to send message to the service")
            deferred.cancel(CancellationException(e.message))
        }
        return deferred
    }

    private val outMsgr: Messenger
    private val unbind: () -> Unit

    internal fun onMessage(crashlogId: String, supportInfo: HsSupportInfo) {
        requests.remove(crashlogId)?.complete(supportInfo)
    }
}
