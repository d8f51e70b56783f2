/*
 * Plain stand-in for the AppsFlyer ad-attribution SDK (not rebuilt): it keeps the settings, the
 * customer id and the logged events (traced through Timber), makes an install id, and on start
 * reports the conversion data it has, which here is always organic, so the attribution wait ends.
 */
package com.appsflyer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import timber.log.Timber

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?)
    fun onConversionDataFail(errorMessage: String?)
    fun onAppOpenAttribution(attributionData: MutableMap<String, String>?)
    fun onAttributionFailure(errorMessage: String?)
}

class AppsFlyerConsent private constructor(val isUserSubjectToGDPR: Boolean, val hasConsentForDataUsage: Boolean, val hasConsentForAdsPersonalization: Boolean) {
    companion object {
        @JvmStatic fun forGDPRUser(hasConsentForDataUsage: Boolean, hasConsentForAdsPersonalization: Boolean) =
            AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization)
    }
}

class AppsFlyerProperties private constructor() {
    private val values = HashMap<String, String>()

    fun getString(key: String): String? = values[key]
    fun set(key: String, value: String) {
        values[key] = value
    }

    companion object {
        private val shared by lazy { AppsFlyerProperties() }

        @JvmStatic fun getInstance() = shared
    }
}

class AppsFlyerLib private constructor() {
    private var listener: AppsFlyerConversionListener? = null
    private val uid = "${System.currentTimeMillis()}-${UUID.randomUUID().toString().take(8)}"
    var consent: AppsFlyerConsent? = null
        private set
    var uninstallToken: String? = null
        private set
    val loggedEvents = mutableListOf<Pair<String, Map<String, Any>>>()

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        this.listener = listener
        return this
    }

    fun setCollectIMEI(collect: Boolean) = this
    fun setCollectAndroidID(collect: Boolean) = this
    fun setCollectOaid(collect: Boolean) = this

    fun setConsentData(consent: AppsFlyerConsent) {
        this.consent = consent
    }

    /**
     * Unlike the real SDK, which fetches conversion data from the AppsFlyer servers, this always
     * posts fixed organic data to the listener on the main thread.
     */
    fun start(context: Context) {
        Handler(Looper.getMainLooper()).post {
            listener?.onConversionDataSuccess(mutableMapOf("af_status" to "Organic", "is_first_launch" to true))
        }
    }

    /**
     * The event is only kept in loggedEvents and traced. The real SDK sends it to AppsFlyer.
     */
    fun logEvent(context: Context, name: String, values: Map<String, Any>?) {
        loggedEvents += name to values.orEmpty()
        Timber.i("AppsFlyer logEvent %s %s", name, values)
    }

    fun setCustomerIdAndLogSession(customerId: String, context: Context) {
        AppsFlyerProperties.getInstance().set("AppUserId", customerId)
        logEvent(context, "af_session", emptyMap())
    }

    fun updateServerUninstallToken(context: Context, token: String) {
        uninstallToken = token
        Timber.i("AppsFlyer updateServerUninstallToken %s", token)
    }

    /**
     * The id is made when this object is created, so it changes on every process start. The real
     * SDK keeps it across launches.
     */
    fun getAppsFlyerUID(context: Context): String? = uid

    companion object {
        private val shared by lazy { AppsFlyerLib() }

        @JvmStatic fun getInstance() = shared
    }
}
