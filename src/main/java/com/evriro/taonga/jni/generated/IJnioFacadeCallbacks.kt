/*
 * Declares the callbacks through which platform-side events are delivered: purchases, back
 * presses, memory stats, network changes, social sign-in, pack status, support counts, privacy
 * consent, keyboard input and Java errors.
 */
package com.evriro.taonga.jni.generated

public interface IJnioFacadeCallbacks {
    public fun purchaseCallback(
        cbIndex: Int,
        caller: String,
        `data`: Array<String>,
    ): Unit

    public fun handleBackPressed(): Unit

    public fun handleMemoryStats(memoryStats: String): Unit

    /**
     * With the default, a call without an argument reports disconnected.
     */
    public fun handleNetworkStateChanged(isConnected: Boolean = false): Unit

    /**
     * All parameters default, so a call with none reports no token, no user, not cancelled and no
     * exception.
     */
    public fun handleSocialAuth(
        accessToken: String? = null,
        userId: String? = null,
        isCanceled: Boolean = false,
        exception: String? = null,
    ): Unit

    public fun onFirebaseAnalyticsInitFail(): Unit

    public fun handlePurchase(
        sku: String,
        orderId: String,
        token: String,
        time: Double,
        jsonData: String,
    ): Unit

    public fun handlePurchaseCanceled(): Unit

    public fun onJavaError(e: Throwable): Unit

    public fun onPackStatus(
        packName: String,
        status: String,
    ): Unit

    public fun handleSupportNotificationsCountChanged(count: Int): Unit

    public fun registerUiThreadInAnrWatchDogCallback(): Unit

    public fun handlePrivacyConsent(consentJson: String): Unit

    public fun handleOnInputLost(id: Int): Unit

    public fun handleOnInputDone(id: Int): Unit

    public fun handleOnText(
        id: Int,
        text: String,
    ): Unit
}
