/*
 * Supplies the native bridge with a JnioEntry and a JnioFacade built from Android delegates. The
 * entry is created eagerly when the provider is constructed. The facade takes that same entry plus
 * one delegate per feature area, is built on the first facade() call and is reused afterwards.
 * Delegates draw shared services from Dependencies, so those must be ready by that first call. The
 * privacy delegate alone receives the coroutine context passed to the provider.
 */
package com.evriro.taonga.jni

import com.evriro.taonga.Dependencies
import com.evriro.taonga.JnioProvider
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.jni.generated.JnioEntry
import com.evriro.taonga.jni.generated.JnioFacade
import kotlin.coroutines.CoroutineContext

class TaongaJnioProvider(
    activity: TaongaActivity,
    coroutineContext: CoroutineContext
) : JnioProvider {
    /**
     * Created during construction, so JnioEntry.init() runs once per provider instance and entry()
     * always returns that same object.
     */
    private val entry: JnioEntry = JnioEntry.init()

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
     * facade; the activity captured here is the one given to the constructor.
     */
    private val lazyFacade: JnioFacade by lazy {
        JnioFacade(
            entry,
            AndroidTaongaDelegate(
                app = Dependencies.app,
                activity = activity,
                analyticsRepo = Dependencies.analyticsRepo,
                privacy = Dependencies.privacy
            ),
            AndroidBaseDelegate(
                activity = activity,
                jsonMapper = Dependencies.jsonMapper
            ),
            AndroidPurchaseDelegate(
                billing = Dependencies.billing
            ),
            AndroidPacksDelegate(),
            AndroidSupportDelegate(
                app = Dependencies.app,
                activity = activity,
                parentCoroutineContext = Dependencies.appScope.coroutineContext
            ),
            AndroidSocialDelegate(),
            AndroidFlyerMetricsDelegate(activity = activity),
            AndroidNetworkConnectionStateDelegate(activity = activity),
            AndroidLocalPushDelegate(
                app = Dependencies.app,
                activity = activity,
                localNotificationRepo = Dependencies.localNotificationRepo,
                jsonMapper = Dependencies.jsonMapper
            ),
            AndroidAnalyticsDelegate(
                activity = activity
            ),
            AndroidCheatDelegate(
                app = Dependencies.app,
                activity = activity,
                localNotificationRepo = Dependencies.localNotificationRepo
            ),
            AndroidExternalFileWriteDelegate(activity = activity),
            AndroidAnrWatchDogDelegate(activity = activity),
            AndroidAttributionSourceDelegate(
                analyticsRepo = Dependencies.analyticsRepo,
                jsonMapper = Dependencies.jsonMapper
            ),
            AndroidReviewDelegate(
                review = Dependencies.review
            ),
            AndroidDisplayMetricsDelegate(
                activity = activity,
                jsonMapper = Dependencies.jsonMapper
            ),
            AndroidPrivacyDelegate(
                privacy = Dependencies.privacy,
                jsonMapper = Dependencies.jsonMapper,
                parentCoroutineContext = coroutineContext
            ),
            AndroidKeyboardInputDelegate(activity = activity)
        )
    }

    override fun entry() = entry

    /**
     * The first call constructs every delegate.
     */
    override fun facade() = lazyFacade
}
