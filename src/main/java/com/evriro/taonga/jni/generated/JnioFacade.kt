/*
 * Routes calls between a JnioEntry and eighteen platform delegates, each grouped by feature.
 * Outgoing requests reach a public method here, which hands its arguments unchanged to one
 * delegate and returns that delegate's result. Delegates report events back through the
 * IJnioFacadeCallbacks overrides, and almost all of those are passed straight to entry. The init
 * block gives entry and every delegate a reference to this same instance, so both directions of
 * traffic go through one object. The facade keeps no state of its own beyond the references it was
 * constructed with.
 */
package com.evriro.taonga.jni.generated

import com.evriro.taonga.jni.AndroidAnalyticsDelegate
import com.evriro.taonga.jni.AndroidAnrWatchDogDelegate
import com.evriro.taonga.jni.AndroidAttributionSourceDelegate
import com.evriro.taonga.jni.AndroidBaseDelegate
import com.evriro.taonga.jni.AndroidCheatDelegate
import com.evriro.taonga.jni.AndroidDisplayMetricsDelegate
import com.evriro.taonga.jni.AndroidExternalFileWriteDelegate
import com.evriro.taonga.jni.AndroidFlyerMetricsDelegate
import com.evriro.taonga.jni.AndroidKeyboardInputDelegate
import com.evriro.taonga.jni.AndroidLocalPushDelegate
import com.evriro.taonga.jni.AndroidNetworkConnectionStateDelegate
import com.evriro.taonga.jni.AndroidPacksDelegate
import com.evriro.taonga.jni.AndroidPrivacyDelegate
import com.evriro.taonga.jni.AndroidPurchaseDelegate
import com.evriro.taonga.jni.AndroidReviewDelegate
import com.evriro.taonga.jni.AndroidSocialDelegate
import com.evriro.taonga.jni.AndroidSupportDelegate
import com.evriro.taonga.jni.AndroidTaongaDelegate

/**
 * Holds one fixed delegate per feature area for its whole lifetime, and adds no logic between
 * caller and callee. The methods named with a Sync suffix, plus isInitialized, are ordinary
 * functions. Every other outgoing method is suspend and must be called from a coroutine. Callback
 * overrides are not suspend, so a delegate can call them from any thread without a coroutine
 * scope.
 */
class JnioFacade internal constructor(protected val entry: JnioEntry, private val androidTaongaDelegate: AndroidTaongaDelegate, private val androidBaseDelegate: AndroidBaseDelegate, private val androidPurchaseDelegate: AndroidPurchaseDelegate, private val androidPacksDelegate: AndroidPacksDelegate, private val androidSupportDelegate: AndroidSupportDelegate, private val androidSocialDelegate: AndroidSocialDelegate, private val androidFlyerMetricsDelegate: AndroidFlyerMetricsDelegate, private val androidNetworkConnectionStateDelegate: AndroidNetworkConnectionStateDelegate, private val androidLocalPushDelegate: AndroidLocalPushDelegate, private val androidAnalyticsDelegate: AndroidAnalyticsDelegate, private val androidCheatDelegate: AndroidCheatDelegate, private val androidExternalFileWriteDelegate: AndroidExternalFileWriteDelegate, private val androidAnrWatchDogDelegate: AndroidAnrWatchDogDelegate, private val androidAttributionSourceDelegate: AndroidAttributionSourceDelegate, private val androidReviewDelegate: AndroidReviewDelegate, private val androidDisplayMetricsDelegate: AndroidDisplayMetricsDelegate, private val androidPrivacyDelegate: AndroidPrivacyDelegate, private val androidKeyboardInputDelegate: AndroidKeyboardInputDelegate): IJnioFacadeCallbacks {
    /**
     * Runs when the object is constructed, so callbacks can reach entry from the moment
     * construction finishes. Entry is registered first, then each delegate in the order of the
     * constructor parameters. Any delegate left out of this block would hold no facade reference,
     * and its events would never reach entry.
     */
    init {
        entry.registerFacade(this)
        androidTaongaDelegate.registerFacadeCallbacks(this)
        androidBaseDelegate.registerFacadeCallbacks(this)
        androidPurchaseDelegate.registerFacadeCallbacks(this)
        androidPacksDelegate.registerFacadeCallbacks(this)
        androidSupportDelegate.registerFacadeCallbacks(this)
        androidSocialDelegate.registerFacadeCallbacks(this)
        androidFlyerMetricsDelegate.registerFacadeCallbacks(this)
        androidNetworkConnectionStateDelegate.registerFacadeCallbacks(this)
        androidLocalPushDelegate.registerFacadeCallbacks(this)
        androidAnalyticsDelegate.registerFacadeCallbacks(this)
        androidCheatDelegate.registerFacadeCallbacks(this)
        androidExternalFileWriteDelegate.registerFacadeCallbacks(this)
        androidAnrWatchDogDelegate.registerFacadeCallbacks(this)
        androidAttributionSourceDelegate.registerFacadeCallbacks(this)
        androidReviewDelegate.registerFacadeCallbacks(this)
        androidDisplayMetricsDelegate.registerFacadeCallbacks(this)
        androidPrivacyDelegate.registerFacadeCallbacks(this)
        androidKeyboardInputDelegate.registerFacadeCallbacks(this)
    }

    /**
     * Asks entry rather than a delegate. Because it is not suspend, it can be polled
     * synchronously, for example before any coroutine-based call is issued.
     */
    fun isInitialized(): Boolean {
        return entry.isInitialized
    }
    suspend fun isNeedStartScreen(): Boolean {
        return androidTaongaDelegate.isNeedStartScreen()
    }
    suspend fun isActivityRestartSameProcess(): Boolean {
        return androidTaongaDelegate.isActivityRestartSameProcess()
    }
    suspend fun getDeviceInfo(): String {
        return androidTaongaDelegate.getDeviceInfo()
    }
    /**
     * This callback and the other overrides below return Unit and pass their arguments to the
     * entry method of the same name. No value travels back to the delegate that raised the event.
     */
    override fun onFirebaseAnalyticsInitFail() {
        entry.onFirebaseAnalyticsInitFail()
    }
    suspend fun isUpdateAvailable(): Boolean {
        return androidTaongaDelegate.isUpdateAvailable()
    }
    /**
     * A nullable locale or url is passed on as is. The facade does no null or format checks, so a
     * null value reaches the delegate unchanged.
     */
    suspend fun setGameLanguage(locale: String) {
        androidTaongaDelegate.setGameLanguage(locale)
    }
    suspend fun openUrl(url: String) {
        androidTaongaDelegate.openUrl(url)
    }
    suspend fun openStore() {
        androidTaongaDelegate.openStore()
    }
    suspend fun showMaintenance() {
        androidTaongaDelegate.showMaintenance()
    }
    suspend fun notifyReadyToDrawFrames() {
        androidTaongaDelegate.notifyReadyToDrawFrames()
    }
    override fun handleMemoryStats(memoryStats: String) {
        entry.handleMemoryStats(memoryStats)
    }
    suspend fun getInitInfo(): String {
        return androidBaseDelegate.getInitInfo()
    }
    suspend fun getBatteryTemperature(): Double {
        return androidBaseDelegate.getBatteryTemperature()
    }
    suspend fun clipboardWrite(text: String) {
        androidBaseDelegate.clipboardWrite(text)
    }
    suspend fun clipboardRead(): String {
        return androidBaseDelegate.clipboardRead()
    }
    suspend fun keepScreenOn(on: Boolean) {
        androidBaseDelegate.keepScreenOn(on)
    }
    /**
     * restartSync and quitSync are plain functions that call the base delegate on the caller's
     * thread. The facade itself introduces no coroutine or thread switch before the call.
     */
    fun restartSync(needStartScreen: Boolean) {
        androidBaseDelegate.restartSync(needStartScreen)
    }
    fun quitSync() {
        androidBaseDelegate.quitSync()
    }
    override fun handleBackPressed() {
        entry.handleBackPressed()
    }
    suspend fun setPaymentVerifyKey(key: String) {
        androidPurchaseDelegate.setPaymentVerifyKey(key)
    }
    /**
     * The SKU, both account and profile identifiers, and priceDetailsCbIndex are forwarded
     * unchanged. The facade stores no link between this index and the cbIndex later received in
     * purchaseCallback. Any matching of the two happens outside this class.
     */
    suspend fun startPurchase(sku: String, obfuscatedAccountId: String, obfuscatedProfileId: String, priceDetailsCbIndex: Int) {
        androidPurchaseDelegate.startPurchase(sku, obfuscatedAccountId, obfuscatedProfileId, priceDetailsCbIndex)
    }
    suspend fun consumePurchase(token: String, data: String, cbIndex: Int) {
        androidPurchaseDelegate.consumePurchase(token, data, cbIndex)
    }
    suspend fun queryPurchases() {
        androidPurchaseDelegate.queryPurchases()
    }
    suspend fun getPurchasePrices(cbIndex: Int, joinedSkuList: String) {
        androidPurchaseDelegate.getPurchasePrices(cbIndex, joinedSkuList)
    }
    /**
     * The data array may contain null elements. It is handed to entry as the same array reference,
     * without copying or filtering.
     */
    override fun purchaseCallback(cbIndex: Int, caller: String, data: Array<String>) {
        entry.purchaseCallback(cbIndex, caller, data)
    }
    /**
     * Purchase details arrive as separate fields plus a raw jsonData string. Time is a Double and
     * is forwarded without any conversion.
     */
    override fun handlePurchase(sku: String, orderId: String, token: String, time: Double, jsonData: String) {
        entry.handlePurchase(sku, orderId, token, time, jsonData)
    }
    override fun handlePurchaseCanceled() {
        entry.handlePurchaseCanceled()
    }
    /**
     * Returns the Int chosen by the packs delegate as is. This class attaches no meaning to
     * particular values.
     */
    suspend fun getPackStorageMethod(packName: String): Int {
        return androidPacksDelegate.getPackStorageMethod(packName)
    }
    suspend fun subscribeToPackStatus(packName: String) {
        androidPacksDelegate.subscribeToPackStatus(packName)
    }
    /**
     * Pack status updates follow a call to subscribeToPackStatus with the same pack name. They
     * arrive here as two strings and go to entry with nothing added.
     */
    override fun onPackStatus(packName: String, status: String) {
        entry.onPackStatus(packName, status)
    }
    suspend fun setSupportUser(supportId: String) {
        androidSupportDelegate.setSupportUser(supportId)
    }
    suspend fun getSupportNotificationsCount(): Int {
        return androidSupportDelegate.getSupportNotificationsCount()
    }
    /**
     * Receives pushed count changes from the support delegate. getSupportNotificationsCount is the
     * pull counterpart and returns the delegate's current value.
     */
    override fun handleSupportNotificationsCountChanged(count: Int) {
        entry.handleSupportNotificationsCountChanged(count)
    }
    suspend fun openSupport(type: String, supportInfo: String) {
        androidSupportDelegate.openSupport(type, supportInfo)
    }
    suspend fun openSupportWithMessage(message: String) {
        androidSupportDelegate.openSupportWithMessage(message)
    }
    suspend fun openCrashSupport(crashlogId: String) {
        androidSupportDelegate.openCrashSupport(crashlogId)
    }
    suspend fun getFacebookAuth() {
        androidSocialDelegate.getFacebookAuth()
    }
    suspend fun refreshFacebookAuth() {
        androidSocialDelegate.refreshFacebookAuth()
    }
    suspend fun showFacebookLogin(loginBroker: String?) {
        androidSocialDelegate.showFacebookLogin(loginBroker)
    }
    suspend fun getGoogleAuth() {
        androidSocialDelegate.getGoogleAuth()
    }
    suspend fun showGoogleLogin(showSignedInUi: Boolean) {
        androidSocialDelegate.showGoogleLogin(showSignedInUi)
    }
    /**
     * Facebook and Google sign-in results share this single callback. accessToken, userId and
     * exception are all nullable, and isCanceled separates a user cancellation from a failure. The
     * facade passes all four to entry unchanged.
     */
    override fun handleSocialAuth(accessToken: String?, userId: String?, isCanceled: Boolean, exception: String?) {
        entry.handleSocialAuth(accessToken, userId, isCanceled, exception)
    }
    /**
     * delaySec is a Double measured in seconds and is forwarded untouched. The facade does no
     * scheduling itself; the timing is handled by the flyer metrics delegate.
     */
    suspend fun flyerMetricsScheduleSessionEnd(clientSessionId: String, sessionToken: String, eventData: String, delaySec: Double) {
        androidFlyerMetricsDelegate.flyerMetricsScheduleSessionEnd(clientSessionId, sessionToken, eventData, delaySec)
    }
    suspend fun isNetworkConnected(): Boolean {
        return androidNetworkConnectionStateDelegate.isNetworkConnected
    }
    override fun handleNetworkStateChanged(isConnected: Boolean) {
        entry.handleNetworkStateChanged(isConnected)
    }
    /**
     * Unlike the other local push methods, this one is not suspend and takes a non-null jsonData.
     * A caller therefore cannot pass null here.
     */
    fun scheduleNotificationsSync(jsonData: String) {
        androidLocalPushDelegate.scheduleNotificationsSync(jsonData)
    }
    suspend fun removeNotifications(): String {
        return androidLocalPushDelegate.removeNotifications()
    }
    suspend fun setNotificationChannels(jsonData: String) {
        androidLocalPushDelegate.setNotificationChannels(jsonData)
    }
    suspend fun trackEvent(descr: String) {
        androidAnalyticsDelegate.trackEvent(descr)
    }
    suspend fun scheduleSessionEnd(eventJson: String, delaySec: Double) {
        androidAnalyticsDelegate.scheduleSessionEnd(eventJson, delaySec)
    }
    /**
     * Returns whatever string the analytics delegate produces when it cancels the session-end
     * event scheduled by scheduleSessionEnd.
     */
    suspend fun removeScheduledSessionEnd(): String {
        return androidAnalyticsDelegate.removeScheduledSessionEnd().orEmpty()
    }
    /**
     * Only this debug method is synchronous, and it requires a non-null cmd. The other two cheat
     * methods are suspend.
     */
    fun debugManipulateFbTokenSync(cmd: String) {
        androidCheatDelegate.debugManipulateFbTokenSync(cmd)
    }
    suspend fun debugSchedulePeriodicNotification(seconds: Int) {
        androidCheatDelegate.debugSchedulePeriodicNotification(seconds)
    }
    suspend fun debugMakeJavaCrash() {
        androidCheatDelegate.debugMakeJavaCrash()
    }
    suspend fun notifyExternalFile(fullPath: String) {
        androidExternalFileWriteDelegate.notifyExternalFile(fullPath)
    }
    /**
     * This request goes to the watchdog delegate, which later reports back through
     * registerUiThreadInAnrWatchDogCallback. That callback is then forwarded to entry.
     */
    suspend fun registerUiThreadInAnrWatchDog() {
        androidAnrWatchDogDelegate.registerUiThreadInAnrWatchDog()
    }
    override fun registerUiThreadInAnrWatchDogCallback() {
        entry.registerUiThreadInAnrWatchDogCallback()
    }
    suspend fun getAttributionSource(): String {
        return androidAttributionSourceDelegate.getAttributionSource().orEmpty()
    }
    suspend fun launchReview() {
        androidReviewDelegate.launchReview()
    }
    suspend fun getDisplayMetrics(): String {
        return androidDisplayMetricsDelegate.getDisplayMetrics()
    }
    /**
     * Returns the privacy delegate's Int as is. acquireConsent and applyExplicitConsent return
     * strings, while consent changes also arrive asynchronously through handlePrivacyConsent.
     */
    suspend fun needToAcquireConsent(): Int {
        return androidPrivacyDelegate.needToAcquireConsent()
    }
    suspend fun acquireConsent(showBroadStage: Boolean): String {
        return androidPrivacyDelegate.acquireConsent(showBroadStage)
    }
    suspend fun applyExplicitConsent(consentJson: String): String {
        return androidPrivacyDelegate.applyExplicitConsent(consentJson)
    }
    suspend fun getGdprUiData(): String {
        return androidPrivacyDelegate.getGdprUiData()
    }
    override fun handlePrivacyConsent(consentJson: String) {
        entry.handlePrivacyConsent(consentJson)
    }
    /**
     * The keyboard methods are synchronous and keyed by an Int id. The same id is echoed back in
     * handleOnText, handleOnInputDone and handleOnInputLost, so entry can tell which input field
     * an event belongs to.
     */
    fun captureInputSync(id: Int, initialText: String) {
        androidKeyboardInputDelegate.captureInputSync(id, initialText)
    }
    fun releaseInputSync(id: Int, hideKeyboard: Boolean) {
        androidKeyboardInputDelegate.releaseInputSync(id, hideKeyboard)
    }
    fun setRegexSymbolFilterSync(id: Int, regexInclude: String?, regexExclude: String?) {
        androidKeyboardInputDelegate.setRegexSymbolFilterSync(id, regexInclude, regexExclude)
    }
    /**
     * maxLength goes to the delegate without any range check. Zero or negative values are not
     * rejected here.
     */
    fun setMaxLengthFilterSync(id: Int, maxLength: Int) {
        androidKeyboardInputDelegate.setMaxLengthFilterSync(id, maxLength)
    }
    override fun handleOnText(id: Int, text: String) {
        entry.handleOnText(id, text)
    }
    override fun handleOnInputDone(id: Int) {
        entry.handleOnInputDone(id)
    }
    override fun handleOnInputLost(id: Int) {
        entry.handleOnInputLost(id)
    }
    /**
     * This is the only callback that does not go to entry. Throwables reported by any delegate go
     * to androidTaongaDelegate instead, so error handling stays on the delegate side.
     */
    override fun onJavaError(e: Throwable) {
        androidTaongaDelegate.onJavaError(e)
    }
}
