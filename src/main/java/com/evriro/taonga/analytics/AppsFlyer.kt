/*
 * Builds and configures the AppsFlyer instance and feeds its conversion results into
 * AnalyticsRepo, which lets the login event's wait for attribution end. Success passes the media
 * source, channel and campaign. Failure passes three nulls, which makes the repo fall back to the
 * stored source. App-open attribution callbacks are only traced, and the instance is initialized
 * here but not started.
 */
package com.evriro.taonga.analytics

import android.content.Context
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.evriro.taonga.Dependencies
import com.evriro.taonga.R
import com.evriro.taonga.jni.NativeTrace
import com.evriro.taonga.utils.joinToString

fun setupAppsFlyer(context: Context): AppsFlyerLib {
    val conversionListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
        override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
            NativeTrace.nativeTrace("AppsFlyer conversion data: ${conversionData?.joinToString()}")
            // A null map or an absent key yields a null field.
            val mediaSource = conversionData?.get("media_source") as String?
            val channel = conversionData?.get("af_channel") as String?
            val campaign = conversionData?.get("campaign") as String?

            Dependencies.analyticsRepo.saveAcquiredAttributionSource(mediaSource, channel, campaign)
        }

        override fun onConversionDataFail(errorMessage: String?) {
            NativeTrace.nativeTrace("AppsFlyer conversion data retrieve failed: $errorMessage")
            Dependencies.analyticsRepo.saveAcquiredAttributionSource(null, null, null)
        }

        override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
            NativeTrace.nativeTrace("AppsFlyer app open attribution: ${attributionData?.joinToString()}")
        }

        override fun onAttributionFailure(errorMessage: String?) {
            NativeTrace.nativeTrace("AppsFlyer attribution fail: $errorMessage")
        }
    }

    // getInstance returns the shared library object. After init, IMEI, Android ID and OAID
    // collection are turned off.
    return AppsFlyerLib.getInstance().apply {
        init(context.getString(R.string.af_devKey), conversionListener, context)
        setCollectIMEI(false)
        setCollectAndroidID(false)
        setCollectOaid(false)
    }
}
