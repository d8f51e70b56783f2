/*
 * Bridges a native engine and Android-side services: native code asks for work through the public
 * methods, and results and events travel back through the private external jni functions. A single
 * thread named JnioJava first polls jniInit until it succeeds, then runs a pump that, about every
 * 60 ms, pulls native messages and drains a lock-free queue of pending jni calls, so every queued
 * call runs on that one thread. Queries run the facade on Dispatchers.Default and enqueue the
 * reply tagged with the caller's requestId. Event methods enqueue their jni call directly, and
 * Sync methods call the facade on the caller's thread. The facade must be registered before any
 * method that reaches it is used.
 */
package com.evriro.taonga.jni.generated

import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * The private constructor means instances come only from init, which also starts the pump; this
 * CoroutineScope is the parent of every launch in the class.
 */
class JnioEntry private constructor() : CoroutineScope {

    companion object {

        /**
         * Set by init before start runs; reading it before init throws
         * UninitializedPropertyAccessException. Each init call builds a new entry with its own
         * thread and pump.
         */
        lateinit var instance: JnioEntry

        @Suppress("unused")
        fun init(): JnioEntry {
            val entry = JnioEntry()
            instance = entry
            entry.start()

            return entry
        }
    }

    /**
     * Has no null check, so a facade-backed method used before registerFacade throws
     * UninitializedPropertyAccessException: Sync methods throw to their caller, and launched calls
     * hand it to the scope's handler.
     */
    private lateinit var facade: JnioFacade

    @Volatile var isInitialized: Boolean = false

    /**
     * Lazy because threadDispatcher is declared below. A plain initializer would run first, in
     * declaration order, and read a null dispatcher. By the time start first reads the context,
     * construction has finished.
     */
    override val coroutineContext: CoroutineContext by lazy {
        // SupervisorJob keeps one failing child, such as a facade call that throws, from
        // cancelling the scope and with it the pump. Uncaught exceptions from launched coroutines
        // go to onJavaError instead of crashing the thread.
        threadDispatcher + SupervisorJob() + CoroutineExceptionHandler {
                _: CoroutineContext, throwable: Throwable ->

            onJavaError(throwable)
        }
    }

    /**
     * One dedicated thread runs the pump loop and every queued jni call, so native code receives
     * those calls one at a time and never concurrently.
     */
    @Suppress("EXPERIMENTAL_API_USAGE")
    private val threadDispatcher = newSingleThreadContext(name = "JnioJava")

    /**
     * Overwrites any earlier facade. Coroutines already launched read the field only when they
     * run, so they may use the new one.
     */
    fun registerFacade(facade: JnioFacade) {
        this.facade = facade
    }

    /**
     * Polls jniInit every 30 ms on the JnioJava thread and does not drain the queue until it
     * succeeds, so events enqueued earlier wait and are delivered in order on the first pass. If
     * jniInit never returns true, this loop polls forever.
     */
    private fun start() {
        launch {
            while (! jniInit()) {
                delay(30)
            }

            // Set before loop starts, so once it reads true, queued calls are being delivered.
            isInitialized = true

            loop()
        }
    }

    // Pumps native messages and queued Java-to-native calls about once per TIME_FRAME ms.
    private suspend fun loop() {
        // Runs without end: the launched job is never kept or cancelled, so the pump lives as long
        // as the scope's thread.
        while (true) {
            // Timestamp taken before the work so that the delay below subtracts the cost of this
            // whole pass.
            val timeBefore = System.currentTimeMillis()

            // Native messages are handled first in every pass, before any queued Java-to-native
            // call.
            jniConsumeMessages()

            // Each lambda handed to this block is invoked here on the JnioJava thread. A lambda
            // that throws ends loop, and the exception reaches onJavaError through the scope's
            // handler.
            javaToCppQueue.consume {
                it.invoke()
            }

            // Sleeps out the rest of the 60 ms frame. A pass taking 15 ms waits 45 ms. A pass
            // taking 80 ms calls delay(-20), which returns at once, so slow passes run back to
            // back without making up lost time.
            delay(TIME_FRAME - (System.currentTimeMillis() - timeBefore))
        }
    }

    /**
     * Target of the scope's exception handler; errors raised before registerFacade are dropped.
     */
    internal fun onJavaError(exception: Throwable) {
        // The isInitialized check on the lateinit reference avoids throwing a second exception
        // inside the exception handler.
        if (::facade.isInitialized)
            facade
                    .onJavaError(exception)
    }


    /**
     * Producers on any thread add lambdas without locking, and only the pump takes them, in FIFO
     * order. It is declared below start, but start runs only after construction, so the queue is
     * already set.
     */
    private val javaToCppQueue = ConcurrentLinkedQueue<() -> Unit>()

    /**
     * Request pattern shared by every method taking requestId: the facade runs on
     * Dispatchers.Default, off the pump thread, and its result is enqueued with the same requestId
     * passed back unchanged. Replies reach native code on a later pump pass, and two requests may
     * be answered in either order. If the facade throws, no reply is enqueued and the error goes
     * to onJavaError.
     */
    fun isNeedStartScreen(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.isNeedStartScreen()
            // The value is captured now; the lambda runs only when the pump next drains the queue,
            // up to about one frame later.
            javaToCppQueue.add {
                jniOnIsNeedStartScreenResponse(requestId, value)
            }
        }
    }

    fun isActivityRestartSameProcess(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.isActivityRestartSameProcess()
            javaToCppQueue.add {
                jniOnIsActivityRestartSameProcessResponse(requestId, value)
            }
        }
    }

    fun getDeviceInfo(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.getDeviceInfo()
            javaToCppQueue.add {
                jniOnGetDeviceInfoResponse(requestId, value)
            }
        }
    }

    /**
     * Event pattern: nothing is computed here, the jni call is only enqueued. Any thread may call
     * it, and the call reaches native code on the JnioJava thread in the order events were
     * enqueued.
     */
    fun onFirebaseAnalyticsInitFail() {
                javaToCppQueue.add {
                jniOnFirebaseAnalyticsInitFail()
                        }
    }

    fun isUpdateAvailable(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.isUpdateAvailable()
            javaToCppQueue.add {
                jniOnIsUpdateAvailableResponse(requestId, value)
            }
        }
    }

    /**
     * Fire-and-forget pattern: the facade call is launched on Dispatchers.Default and nothing is
     * sent back. That pool has several threads, so two such calls made in a row may run in either
     * order or at the same time.
     */
    fun setGameLanguage(locale: String) {
        launch(Dispatchers.Default) {
                    facade.setGameLanguage(
                            locale
                            )
            
        }
    }

    fun openUrl(url: String) {
        launch(Dispatchers.Default) {
                    facade.openUrl(
                            url
                            )
            
        }
    }

    fun openStore() {
        launch(Dispatchers.Default) {
                    facade.openStore(
                            )
            
        }
    }

    fun showMaintenance() {
        launch(Dispatchers.Default) {
                    facade.showMaintenance(
                            )
            
        }
    }

    fun notifyReadyToDrawFrames() {
        launch(Dispatchers.Default) {
                    facade.notifyReadyToDrawFrames(
                            )
            
        }
    }

    /**
     * The three strings reach native code unchanged on a later pump pass. Because the call is
     * queued, it is never delivered before jniInit has succeeded.
     */
    fun handleJavaError(msg: String, pos: String, stackTrace: String) {
                javaToCppQueue.add {
                jniHandleJavaError(
                        msg, 
                        pos, 
                        stackTrace)
                        }
    }

    fun nativeTrace(msg: String, pos: String) {
                javaToCppQueue.add {
                jniNativeTrace(
                        msg, 
                        pos)
                        }
    }

    /**
     * logId is the only nullable argument here and is handed to jniSendLog as null when absent.
     */
    fun sendLog(level: Int, msg: String, errorType: String, pos: String, logId: String?) {
                javaToCppQueue.add {
                jniSendLog(
                        level, 
                        msg, 
                        errorType, 
                        pos, 
                        logId)
                        }
    }

    fun handleMemoryStats(memoryStats: String) {
                javaToCppQueue.add {
                jniHandleMemoryStats(
                        memoryStats)
                        }
    }

    fun getInitInfo(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.getInitInfo()
            javaToCppQueue.add {
                jniOnGetInitInfoResponse(requestId, value)
            }
        }
    }

    fun getBatteryTemperature(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.getBatteryTemperature()
            javaToCppQueue.add {
                jniOnGetBatteryTemperatureResponse(requestId, value)
            }
        }
    }

    fun clipboardWrite(text: String) {
        launch(Dispatchers.Default) {
                    facade.clipboardWrite(
                            text
                            )
            
        }
    }

    /**
     * Because both run on Dispatchers.Default, a clipboardRead may start before an earlier
     * clipboardWrite has finished and return the old text.
     */
    fun clipboardRead(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.clipboardRead()
            javaToCppQueue.add {
                jniOnClipboardReadResponse(requestId, value)
            }
        }
    }

    fun keepScreenOn(on: Boolean) {
        launch(Dispatchers.Default) {
                    facade.keepScreenOn(
                            on
                            )
            
        }
    }

    /**
     * Sync pattern: the facade runs on the caller's thread, which blocks until it returns. An
     * exception goes straight to the caller, not to onJavaError.
     */
    fun restartSync(needStartScreen: Boolean) {
                facade.restartSync(
                        needStartScreen)
    }

    fun quitSync() {
                facade.quitSync(
                        )
    }

    fun handleBackPressed() {
                javaToCppQueue.add {
                jniHandleBackPressed(
                        )
                        }
    }

    fun setPaymentVerifyKey(key: String) {
        launch(Dispatchers.Default) {
                    facade.setPaymentVerifyKey(
                            key
                            )
            
        }
    }

    /**
     * The callback index is passed through without being read here, as in consumePurchase and
     * getPurchasePrices; only the facade and native code give it meaning.
     */
    fun startPurchase(sku: String, obfuscatedAccountId: String, obfuscatedProfileId: String, priceDetailsCbIndex: Int) {
        launch(Dispatchers.Default) {
                    facade.startPurchase(
                            sku, 
                            obfuscatedAccountId, 
                            obfuscatedProfileId, 
                            priceDetailsCbIndex)
            
        }
    }

    fun consumePurchase(token: String, data: String, cbIndex: Int) {
        launch(Dispatchers.Default) {
                    facade.consumePurchase(
                            token, 
                            data, 
                            cbIndex)
            
        }
    }

    fun queryPurchases() {
        launch(Dispatchers.Default) {
                    facade.queryPurchases(
                            )
            
        }
    }

    fun getPurchasePrices(cbIndex: Int, joinedSkuList: String) {
        launch(Dispatchers.Default) {
                    facade.getPurchasePrices(
                            cbIndex, 
                            joinedSkuList)
            
        }
    }

    /**
     * The lambda captures the array reference, not a copy, so native code receives whatever the
     * array holds when the pump runs.
     */
    fun purchaseCallback(cbIndex: Int, caller: String, data: Array<String>) {
                javaToCppQueue.add {
                jniPurchaseCallback(
                        cbIndex, 
                        caller, 
                        data)
                        }
    }

    fun handlePurchase(sku: String, orderId: String, token: String, time: Double, jsonData: String) {
                javaToCppQueue.add {
                jniHandlePurchase(
                        sku, 
                        orderId, 
                        token, 
                        time, 
                        jsonData)
                        }
    }

    fun handlePurchaseCanceled() {
                javaToCppQueue.add {
                jniHandlePurchaseCanceled(
                        )
                        }
    }

    /**
     * Unlike most queries, it forwards an argument, packName, to the facade. The Int reply goes
     * back tagged with requestId.
     */
    fun getPackStorageMethod(requestId: Int, packName: String) {
        launch(Dispatchers.Default) {
            val value = facade.getPackStorageMethod(packName)
            javaToCppQueue.add {
                jniOnGetPackStorageMethodResponse(requestId, value)
            }
        }
    }

    fun subscribeToPackStatus(packName: String) {
        launch(Dispatchers.Default) {
                    facade.subscribeToPackStatus(
                            packName
                            )
            
        }
    }

    fun onPackStatus(packName: String, status: String) {
                javaToCppQueue.add {
                jniOnPackStatus(
                        packName, 
                        status)
                        }
    }

    fun setSupportUser(supportId: String) {
        launch(Dispatchers.Default) {
                    facade.setSupportUser(
                            supportId
                            )
            
        }
    }

    fun getSupportNotificationsCount(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.getSupportNotificationsCount()
            javaToCppQueue.add {
                jniOnGetSupportNotificationsCountResponse(requestId, value)
            }
        }
    }

    fun handleSupportNotificationsCountChanged(count: Int) {
                javaToCppQueue.add {
                jniHandleSupportNotificationsCountChanged(
                        count)
                        }
    }

    fun openSupport(type: String, supportInfo: String) {
        launch(Dispatchers.Default) {
                    facade.openSupport(
                            type, 
                            supportInfo)
            
        }
    }

    fun openSupportWithMessage(message: String) {
        launch(Dispatchers.Default) {
                    facade.openSupportWithMessage(
                            message
                            )
            
        }
    }

    fun openCrashSupport(crashlogId: String) {
        launch(Dispatchers.Default) {
                    facade.openCrashSupport(
                            crashlogId
                            )
            
        }
    }

    fun getFacebookAuth() {
        launch(Dispatchers.Default) {
                    facade.getFacebookAuth(
                            )
            
        }
    }

    fun refreshFacebookAuth() {
        launch(Dispatchers.Default) {
                    facade.refreshFacebookAuth(
                            )
            
        }
    }

    fun showFacebookLogin(loginBroker: String?) {
        launch(Dispatchers.Default) {
                    facade.showFacebookLogin(
                            loginBroker
                            )
            
        }
    }

    fun getGoogleAuth() {
        launch(Dispatchers.Default) {
                    facade.getGoogleAuth(
                            )
            
        }
    }

    fun showGoogleLogin(showSignedInUi: Boolean) {
        launch(Dispatchers.Default) {
                    facade.showGoogleLogin(
                            showSignedInUi
                            )
            
        }
    }

    /**
     * Three of the arguments may be null and are passed on as they are; isCanceled is the only one
     * always present.
     */
    fun handleSocialAuth(accessToken: String?, userId: String?, isCanceled: Boolean, exception: String?) {
                javaToCppQueue.add {
                jniHandleSocialAuth(
                        accessToken, 
                        userId, 
                        isCanceled, 
                        exception)
                        }
    }

    fun flyerMetricsScheduleSessionEnd(clientSessionId: String, sessionToken: String, eventData: String, delaySec: Double) {
        launch(Dispatchers.Default) {
                    facade.flyerMetricsScheduleSessionEnd(
                            clientSessionId, 
                            sessionToken, 
                            eventData, 
                            delaySec)
            
        }
    }

    fun isNetworkConnected(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.isNetworkConnected()
            javaToCppQueue.add {
                jniOnIsNetworkConnectedResponse(requestId, value)
            }
        }
    }

    fun handleNetworkStateChanged(isConnected: Boolean) {
                javaToCppQueue.add {
                jniHandleNetworkStateChanged(
                        isConnected)
                        }
    }

    /**
     * Runs on the caller's thread like the other Sync methods, so a throw from the facade reaches
     * the caller.
     */
    fun scheduleNotificationsSync(jsonData: String) {
                facade.scheduleNotificationsSync(
                        jsonData)
    }

    fun removeNotifications(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.removeNotifications()
            javaToCppQueue.add {
                jniOnRemoveNotificationsResponse(requestId, value)
            }
        }
    }

    fun setNotificationChannels(jsonData: String) {
        launch(Dispatchers.Default) {
                    facade.setNotificationChannels(
                            jsonData
                            )
            
        }
    }

    fun trackEvent(descr: String) {
        launch(Dispatchers.Default) {
                    facade.trackEvent(
                            descr
                            )
            
        }
    }

    fun scheduleSessionEnd(eventJson: String, delaySec: Double) {
        launch(Dispatchers.Default) {
                    facade.scheduleSessionEnd(
                            eventJson, 
                            delaySec)
            
        }
    }

    fun removeScheduledSessionEnd(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.removeScheduledSessionEnd()
            javaToCppQueue.add {
                jniOnRemoveScheduledSessionEndResponse(requestId, value)
            }
        }
    }

    /**
     * Same synchronous path: the caller waits until the facade has handled cmd.
     */
    fun debugManipulateFbTokenSync(cmd: String) {
                facade.debugManipulateFbTokenSync(
                        cmd)
    }

    fun debugSchedulePeriodicNotification(seconds: Int) {
        launch(Dispatchers.Default) {
                    facade.debugSchedulePeriodicNotification(
                            seconds)
            
        }
    }

    /**
     * Whatever this facade call throws is caught by the scope's handler and passed to onJavaError,
     * because it runs in a launched child of the supervised scope.
     */
    fun debugMakeJavaCrash() {
        launch(Dispatchers.Default) {
                    facade.debugMakeJavaCrash(
                            )
            
        }
    }

    fun notifyExternalFile(fullPath: String) {
        launch(Dispatchers.Default) {
                    facade.notifyExternalFile(
                            fullPath
                            )
            
        }
    }

    fun registerUiThreadInAnrWatchDog() {
        launch(Dispatchers.Default) {
                    facade.registerUiThreadInAnrWatchDog(
                            )
            
        }
    }

    /**
     * The only method that calls a jni function directly instead of through the queue. It runs on
     * the caller's thread, does not wait for the pump, and can run before jniInit has succeeded.
     */
    fun registerUiThreadInAnrWatchDogCallback() {
                jniRegisterUiThreadInAnrWatchDogCallback(
                        )
    }

    fun getAttributionSource(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.getAttributionSource()
            javaToCppQueue.add {
                jniOnGetAttributionSourceResponse(requestId, value)
            }
        }
    }

    fun launchReview() {
        launch(Dispatchers.Default) {
                    facade.launchReview(
                            )
            
        }
    }

    fun getDisplayMetrics(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.getDisplayMetrics()
            javaToCppQueue.add {
                jniOnGetDisplayMetricsResponse(requestId, value)
            }
        }
    }

    fun needToAcquireConsent(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.needToAcquireConsent()
            javaToCppQueue.add {
                jniOnNeedToAcquireConsentResponse(requestId, value)
            }
        }
    }

    /**
     * showBroadStage goes to the facade, and the String it returns is sent back under requestId.
     */
    fun acquireConsent(requestId: Int, showBroadStage: Boolean) {
        launch(Dispatchers.Default) {
            val value = facade.acquireConsent(showBroadStage)
            javaToCppQueue.add {
                jniOnAcquireConsentResponse(requestId, value)
            }
        }
    }

    fun applyExplicitConsent(requestId: Int, consentJson: String) {
        launch(Dispatchers.Default) {
            val value = facade.applyExplicitConsent(consentJson)
            javaToCppQueue.add {
                jniOnApplyExplicitConsentResponse(requestId, value)
            }
        }
    }

    fun getGdprUiData(requestId: Int) {
        launch(Dispatchers.Default) {
            val value = facade.getGdprUiData()
            javaToCppQueue.add {
                jniOnGetGdprUiDataResponse(requestId, value)
            }
        }
    }

    fun handlePrivacyConsent(consentJson: String) {
                javaToCppQueue.add {
                jniHandlePrivacyConsent(
                        consentJson)
                        }
    }

    /**
     * Sync: the caller blocks while the facade handles the capture, and id and initialText pass
     * through unchanged.
     */
    fun captureInputSync(id: Int, initialText: String) {
                facade.captureInputSync(
                        id, 
                        initialText)
    }

    fun releaseInputSync(id: Int, hideKeyboard: Boolean) {
                facade.releaseInputSync(
                        id, 
                        hideKeyboard)
    }

    fun setRegexSymbolFilterSync(id: Int, regexInclude: String?, regexExclude: String?) {
                facade.setRegexSymbolFilterSync(
                        id, 
                        regexInclude, 
                        regexExclude)
    }

    fun setMaxLengthFilterSync(id: Int, maxLength: Int) {
                facade.setMaxLengthFilterSync(
                        id, 
                        maxLength)
    }

    /**
     * Text events for an id reach native code in the order they were enqueued, because the queue
     * is FIFO and drained on one thread.
     */
    fun handleOnText(id: Int, text: String) {
                javaToCppQueue.add {
                jniHandleOnText(
                        id, 
                        text)
                        }
    }

    fun handleOnInputDone(id: Int) {
                javaToCppQueue.add {
                jniHandleOnInputDone(
                        id)
                        }
    }

    fun handleOnInputLost(id: Int) {
                javaToCppQueue.add {
                jniHandleOnInputLost(
                        id)
                        }
    }

    /**
     * Native entry points, private so native code is reached only through the methods above. Each
     * needs its native library loaded before first use, or the call throws UnsatisfiedLinkError.
     */
    internal external fun jniConsumeMessages()
    /**
     * Polled by start until it returns true; until then, no queued call is delivered.
     */
    internal external fun jniInit(): Boolean
    internal external fun jniHandleJavaError(msg: String, pos: String, stackTrace: String)
    internal external fun jniNativeTrace(msg: String, pos: String)
    internal external fun jniSendLog(level: Int, msg: String, errorType: String, pos: String, logId: String?)
    internal external fun jniHandleMemoryStats(memoryStats: String)
    internal external fun jniOnFirebaseAnalyticsInitFail()
    internal external fun jniOnClipboardReadResponse(requestId: Int, value: String)
    internal external fun jniHandleBackPressed()
    internal external fun jniOnIsNeedStartScreenResponse(requestId: Int, value: Boolean)
    internal external fun jniOnIsActivityRestartSameProcessResponse(requestId: Int, value: Boolean)
    internal external fun jniOnGetDeviceInfoResponse(requestId: Int, value: String)
    internal external fun jniOnIsUpdateAvailableResponse(requestId: Int, value: Boolean)
    internal external fun jniHandleNetworkStateChanged(isConnected: Boolean)
    internal external fun jniOnPackStatus(packName: String, status: String)
    internal external fun jniHandleSocialAuth(accessToken: String?, userId: String?, isCanceled: Boolean, exception: String?)
    internal external fun jniOnGetInitInfoResponse(requestId: Int, value: String)
    internal external fun jniOnIsNetworkConnectedResponse(requestId: Int, value: Boolean)
    internal external fun jniHandleSupportNotificationsCountChanged(count: Int)
    internal external fun jniOnGetBatteryTemperatureResponse(requestId: Int, value: Double)
    internal external fun jniOnAcquireConsentResponse(requestId: Int, value: String)
    internal external fun jniOnGetSupportNotificationsCountResponse(requestId: Int, value: Int)
    internal external fun jniOnGetGdprUiDataResponse(requestId: Int, value: String)
    internal external fun jniHandlePrivacyConsent(consentJson: String)
    internal external fun jniHandlePurchaseCanceled()
    internal external fun jniOnGetPackStorageMethodResponse(requestId: Int, value: Int)
    internal external fun jniOnGetDisplayMetricsResponse(requestId: Int, value: String)
    internal external fun jniOnApplyExplicitConsentResponse(requestId: Int, value: String)
    internal external fun jniOnRemoveNotificationsResponse(requestId: Int, value: String)
    internal external fun jniHandleOnText(id: Int, text: String)
    internal external fun jniPurchaseCallback(cbIndex: Int, caller: String, data: Array<String>)
    internal external fun jniOnRemoveScheduledSessionEndResponse(requestId: Int, value: String)
    internal external fun jniHandleOnInputDone(id: Int)
    internal external fun jniHandleOnInputLost(id: Int)
    internal external fun jniHandlePurchase(sku: String, orderId: String, token: String, time: Double, jsonData: String)
    internal external fun jniRegisterUiThreadInAnrWatchDogCallback()
    internal external fun jniOnGetAttributionSourceResponse(requestId: Int, value: String)
    internal external fun jniOnNeedToAcquireConsentResponse(requestId: Int, value: Int)
}

/**
 * Frame length in milliseconds for the pump, about 16 passes per second when each pass finishes in
 * time.
 */
private const val TIME_FRAME: Long = 60

internal const val LOOP_TIME_MS = 60

/** Drains the queue, passing each polled element to block. */
internal fun <E : Any> ConcurrentLinkedQueue<E>.consume(block: (E) -> Unit) {
    // Elements added while draining are consumed too. On an empty queue, block is never called.
    var item = poll()
    while (item != null) {
        block(item)
        item = poll()
    }
}
