/*
 * Service locator that builds each shared object lazily on first access and caches it for the
 * process lifetime. Platform objects come from an AndroidProvider, native bindings from a
 * JnioProvider and privacy-gated services from a PrivacyProvider, each registered through its add
 * function. Registration must happen before the first read of anything that depends on that
 * provider. Registering again later does not refresh values already built.
 */
package com.evriro.taonga

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.evriro.banan.device.BatteryBroadcastReceiver
import com.evriro.taonga.analytics.AnalyticsRepo
import com.evriro.taonga.analytics.AppsFlyerService
import com.evriro.taonga.analytics.FirebaseAnalyticsService
import com.evriro.taonga.billing.BillingDept
import com.evriro.taonga.emergency.SessionCrashInfoRepo
import com.evriro.taonga.jni.JnioNativeTrace
import com.evriro.taonga.jni.generated.JnioFacade
import com.evriro.taonga.notifications.HelpshiftNotificationRepo
import com.evriro.taonga.notifications.LocalNotificationRepo
import com.evriro.taonga.notifications.PushwooshService
import com.evriro.taonga.privacy.PrivacyDept
import com.evriro.taonga.review.ReviewDept
import com.evriro.taonga.social.FacebookService
import com.evriro.taonga.social.GoogleAuthService
import com.evriro.taonga.support.SupportRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient

object Dependencies {
    /**
     * Reading app or activity before addAndroidProvider throws, since androidProvider is lateinit.
     */
    val app: TaongaApp by lazy { androidProvider.application() }
    /**
     * The first activity returned is kept, and billing and review are built against that same
     * instance.
     */
    val activity by lazy { androidProvider.activity() }
    /**
     * The app and the activity are coroutine scopes themselves.
     */
    val appScope: CoroutineScope by lazy { app }
    val activityScope: CoroutineScope by lazy { activity }

    val http: OkHttpClient by lazy { OkHttpClient() }

    val jsonMapper: ObjectMapper by lazy { jacksonObjectMapper() }

    val crashInfoRepo: CrashInfoRepo by lazy { SessionCrashInfoRepo() }

    val analyticsRepo: AnalyticsRepo by lazy { AnalyticsRepo() }

    val localNotificationRepo by lazy { LocalNotificationRepo(app) }

    val helpshiftNotificationRepo: HelpshiftNotificationRepo by lazy { HelpshiftNotificationRepo() }

    internal val supportRepo: SupportRepo by lazy { SupportRepo() }

    val billing: BillingDept by lazy { BillingDept(activity) }

    val review: ReviewDept by lazy { ReviewDept(activity) }

    val privacy: PrivacyDept by lazy { privacyProvider.privacy() }

    /**
     * Throws NullPointerException if addJnioProvider has not been called.
     */
    val jnio: JnioFacade by lazy { jnioProvider!!.facade() }

    val batteryBroadcastReceiver: BatteryBroadcastReceiver by lazy {
        BatteryBroadcastReceiver()
    }

    /**
     * Each service is looked up once from privacy; a missing registration throws
     * NullPointerException on first access.
     */
    val firebaseAnalytics: StateFlow<FirebaseAnalyticsService> by lazy { privacy.getService(FirebaseAnalyticsService::class)!! }

    val appsFlyer: StateFlow<AppsFlyerService> by lazy { privacy.getService(AppsFlyerService::class)!! }

    val facebook: StateFlow<FacebookService> by lazy { privacy.getService(FacebookService::class)!! }

    val googleAuth: StateFlow<GoogleAuthService> by lazy { privacy.getService(GoogleAuthService::class)!! }

    val pushwoosh: StateFlow<PushwooshService> by lazy { privacy.getService(PushwooshService::class)!! }

    fun addAndroidProvider(androidProvider: AndroidProvider) {
        Dependencies.androidProvider = androidProvider
    }

    fun addJnioProvider(jnioProvider: JnioProvider) {
        Dependencies.jnioProvider = jnioProvider
    }

    fun addPrivacyProvider(privacyProvider: PrivacyProvider) {
        Dependencies.privacyProvider = privacyProvider
    }

    /**
     * Unlike the lazy values, this builds a new JnioNativeTrace on every call.
     */
    internal fun provideJnioNativeTrace(): JnioNativeTrace =
        JnioNativeTrace(jnioProvider!!.entry(), jsonMapper)

    private lateinit var androidProvider: AndroidProvider

    private var jnioProvider: JnioProvider? = null

    private lateinit var privacyProvider: PrivacyProvider
}
