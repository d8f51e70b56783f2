/*
 * Keeps a Play Billing client connected and runs queued callbacks against it. doWithClient queues
 * work, ensureConnection builds a client and starts connecting after a backoff delay, the setup
 * and disconnect listeners update state, and tryProcess drains the queue once connecting has
 * finished. All state changes run in one serialized context, and stop cancels the scope so later
 * launches do not run.
 */
package com.evriro.taonga.billing

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.evriro.taonga.jni.NativeTrace
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.math.min

internal class BillingClientConnector(
    private val activity: Activity,
    private val listener: PurchasesUpdatedListener,
    coroutineContext: CoroutineContext
) : BillingClientStateListener, CoroutineScope {
    /**
     * Backoff per attempt: the first is immediate, then 5 s and 10 s, and 30 s for every later
     * attempt because the index is capped at the last entry.
     */
    private val timeouts = longArrayOf(0L, 1000L * 5, 1000L * 10, 1000L * 30)
    private var client: BillingClient? = null
    internal var connectionAttemptCount: Int = 0
    private var connectionJob: Job? = null
    internal var connectionError: BillingError? = null
    internal var isConnecting: Boolean = false
    /**
     * limitedParallelism(1) runs this scope's coroutines one at a time, which keeps the
     * unsynchronized fields consistent.
     */
    override val coroutineContext: CoroutineContext = coroutineContext.plus(Dispatchers.Default.limitedParallelism(1))

    private val queue = ConcurrentLinkedQueue<Callback>()

    fun start() {
        launch {
            ensureConnection(true)
        }
    }

    fun stop() {
        launch {
            disposeClient()
            this@BillingClientConnector.cancel()
        }
    }

    /**
     * The callback is queued before the connection is ensured; if a connection is still in
     * progress it waits until onBillingSetupFinished drains the queue.
     */
    fun doWithClient(failureCb: ((BillingError) -> Unit)? = null, successCb: (BillingClient) -> Unit) {
        queue.add(Callback(successCb, failureCb))
        launch {
            ensureConnection(true)
            tryProcess()
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        launch {
            if (result.responseCode == BillingResponseCode.OK) {
                connectionAttemptCount = 0
                connectionError = null
                NativeTrace.nativeTrace("BillingClient setup finished successfully")
            } else {
                connectionError = createError("BillingClient setup failed", result)
                NativeTrace.nativeTrace(connectionError.toString())
            }
            isConnecting = false
            // Without a reset, a client that is not ready after a second is rebuilt, so a failed
            // setup leads to another attempt with a longer delay.
            doWithDelay(1000L) { ensureConnection() }
            tryProcess()
        }
    }

    override fun onBillingServiceDisconnected() {
        launch {
            NativeTrace.nativeTrace("Billing service disconnected, reconnecting")
            disposeClient()
            doWithDelay(1000L) { ensureConnection(true) }
        }
    }

    private fun ensureConnection(resetAttempts: Boolean = false) {
        // An unready client is discarded when nothing is connecting; a client that is connecting
        // is kept so its pending attempt is not interrupted.
        if ((client?.isReady != true) && (!isConnecting)) {
            disposeClient()
        }
        if (client == null) {
            if (resetAttempts) {
                connectionJob?.cancel()
                connectionAttemptCount = 0
            }
            client = BillingClient.newBuilder(activity.applicationContext)
                    .setListener(listener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build()
            // Example: on the fifth attempt the count is 4, min(4, 3) is 3 and the delay is 30000
            // ms.
            val delay = timeouts[min(connectionAttemptCount, timeouts.size - 1)]
            connectionAttemptCount += 1
            isConnecting = true

            NativeTrace.nativeTrace("next connection attempt in $delay ms")
            connectionJob = doWithDelay(delay) { client?.startConnection(this) }
        }
    }

    @VisibleForTesting
    internal fun tryProcess() {
        // Draining stops while connecting; each callback then gets the ready client, the stored
        // setup error, or a generic not-ready error.
        while ((client != null) && (!isConnecting)) {
            val callback = queue.poll() ?: break
            val client = client!!
            if (!client.isReady) {
                callback.onFailure(connectionError ?: createError("BillingClient not ready"))
            } else {
                callback.onSuccess(client)
            }
        }
    }

    private fun disposeClient() {
        client?.let {
            client = null
            it.endConnection()
        }
        connectionError = null
        NativeTrace.nativeTrace("billing client disposed")
    }

    @VisibleForTesting
    internal fun createError(message: String? = null, result: BillingResult? = null) =
        createBillingError(activity, message, result)

    @VisibleForTesting
    internal fun doWithDelay(delayMs: Long, action: () -> Unit): Job {
        // The delay runs on the plain default dispatcher and the action switches back to the
        // serialized context; the returned Job lets ensureConnection cancel a pending attempt.
        val originalContext = coroutineContext
        return launch(Dispatchers.Default) {
            delay(delayMs)
            withContext(originalContext) { action() }
        }
    }
}

/**
 * Runs in GlobalScope, so cb runs off the UI thread; the returned Job can cancel it before cb
 * runs.
 */
internal fun doWithDelay(delayMillis: Long, cb: () -> Unit) = GlobalScope.launch {
    delay(delayMillis)
    cb()
}

/**
 * Example: "ITEM_NOT_OWNED(<debug message>)".
 */
fun BillingResult.toInfoString() = "${codeString()}($debugMessage)"

/**
 * Codes not listed map to "UNKNOWN_<code>".
 */
fun BillingResult.codeString() = when (responseCode) {
    BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
    BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
    BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
    BillingResponseCode.OK -> "OK"
    BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
    BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
    BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
    BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
    BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
    BillingResponseCode.ERROR -> "ERROR"
    BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
    BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
    else -> "UNKNOWN_${responseCode}"
}

/**
 * A success gives "Ok", a failure gives "Error(<exception message>)".
 */
private fun Result<*>.toInfoString() = this.exceptionOrNull()?.let { "Error(${it.message})" } ?: "Ok"
