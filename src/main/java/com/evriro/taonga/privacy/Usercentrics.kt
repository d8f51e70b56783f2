/*
 * Bridges the Usercentrics consent SDK to the app's own consent model. The first call starts SDK
 * setup, and a shared deferred later receives either a UcxDao (the SDK instance plus geo settings)
 * or the failure; getUsercentricsCmp wraps that deferred as a Cmp. The other helpers convert
 * between SDK consent records, accepted GDPR categories, the six-flag PrivacyConsent and
 * UserDecision lists, all keyed by the template ids below.
 */
package com.evriro.taonga.privacy

import android.content.Context
import com.usercentrics.sdk.UserDecision
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsSDK
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.evriro.taonga.jni.NativeTrace
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * A template id must appear in parseConsents, asPrivacyConsent and asUserDecisions for its service
 * to be tracked in every direction.
 */
private const val SETTINGS_ID = "YOUR_USERCENTRICS_SETTINGS_ID"
private const val GOOGLE_ANALYTICS_ID = "ABsocZLBQ"
private const val FIREBASE_ANALYTICS_ID = "diWdt4yLB"
private const val APPSFLYER_ID = "Gx9iMF__f"
private const val FACEBOOK_ID = "ocv9HNX_g"
private const val PUSHWOOSH_ID = "I1BtuRjhnMkx0T"
private const val GOOGLE_SIGNIN_ID = "XJGT8f-58"

/**
 * Module-wide state: the flag gates setup, and the deferred completes once with either the ready
 * SDK or the error.
 */
private val isInitialized = AtomicBoolean(false)
private val usercentrics = CompletableDeferred<Result<UcxDao>>()

/**
 * Every caller gets the same deferred; only a call made while the flag is unset starts
 * initialization.
 */
private fun getUsercentrics(context: Context): Deferred<Result<UcxDao>> {
    if (!isInitialized.get()) {
        Usercentrics.initialize(
            context = context,
            options = UsercentricsOptions(
                settingsId = SETTINGS_ID,
                loggerLevel = UsercentricsLoggerLevel.ERROR
            )
        )

        // Both callbacks complete the deferred, so awaiting callers resume on success and on
        // failure.
        Usercentrics.isReady(
            onSuccess = { result ->
                usercentrics.complete(
                    Result.success(
                        UcxDao(
                            sdk = Usercentrics.getInstance(),
                            geo = result.getGeoSettings()
                        )
                    )
                )
            },
            onFailure = { error ->
                usercentrics.complete(Result.failure(error))
            }
        )

        isInitialized.set(true)
    }

    return usercentrics
}

internal fun getUsercentricsCmp(context: Context): Cmp = UsercentricsCmp(getUsercentrics(context))

internal fun parseConsents(consents: List<UsercentricsServiceConsent>): PrivacyConsent {
    var isGoogleAnalyticsAllowed = false
    var isFirebaseAnalyticsAllowed = false
    var isAppsFlyerAllowed = false
    var isFacebookAllowed = false
    var isPushwooshAllowed = false
    var isGoogleSignInAllowed = false

    // A service absent from the list stays false; if an id repeats, the later entry's status wins.
    consents.forEach { consent ->
        when (consent.templateId) {
            PUSHWOOSH_ID -> isPushwooshAllowed = consent.status
            GOOGLE_ANALYTICS_ID -> isGoogleAnalyticsAllowed = consent.status
            FIREBASE_ANALYTICS_ID -> isFirebaseAnalyticsAllowed = consent.status
            GOOGLE_SIGNIN_ID -> isGoogleSignInAllowed = consent.status
            FACEBOOK_ID -> isFacebookAllowed = consent.status
            APPSFLYER_ID -> isAppsFlyerAllowed = consent.status
            else -> {
                // Unknown essential services are skipped silently; only non-essential ones are
                // reported.
                if (!consent.isEssential) {
                    NativeTrace.sendWarning("Unknown service template id - ${consent.templateId}", "Privacy")
                }
            }
        }
    }

    return PrivacyConsent(
        isGoogleAnalyticsAllowed = isGoogleAnalyticsAllowed,
        isFirebaseAnalyticsAllowed = isFirebaseAnalyticsAllowed,
        isAppsFlyerAllowed = isAppsFlyerAllowed,
        isFacebookAllowed = isFacebookAllowed,
        isPushwooshAllowed = isPushwooshAllowed,
        isGoogleSignInAllowed = isGoogleSignInAllowed,
    )
}

/**
 * Allowed only when every service in the category has a consent record with status true; a missing
 * record counts as denied. A slug with no services gives true, because all() over an empty list is
 * true.
 */
internal fun UsercentricsSDK.isCategoryAllowed(slug: String): Boolean {
    return cmpData.services
        .filter { it.categorySlug == slug }
        .all { service -> consents.firstOrNull { it.templateId == service.templateId }?.status ?: false }
}

/**
 * Gathers the template ids of services in accepted categories; a flag is true only if its id was
 * reached.
 */
internal fun UsercentricsSDK.asPrivacyConsent(gdprConsent: GdprConsent): PrivacyConsent {
    return gdprConsent.categories.filter { it.hasConsent }
        .flatMap { category -> cmpData.services.filter { it.categorySlug == category.id } }
        .map { it.templateId!! }
        .associateWith { true }
        .run {
            PrivacyConsent(
                this[GOOGLE_ANALYTICS_ID] ?: false,
                this[FIREBASE_ANALYTICS_ID] ?: false,
                this[APPSFLYER_ID] ?: false,
                this[FACEBOOK_ID] ?: false,
                this[PUSHWOOSH_ID] ?: false,
                this[GOOGLE_SIGNIN_ID] ?: false
            )
        }
}

/**
 * Emits one decision per tracked template, each carrying the matching flag.
 */
internal fun PrivacyConsent.asUserDecisions(): List<UserDecision> {
    return listOf(
        UserDecision(GOOGLE_ANALYTICS_ID, isGoogleAnalyticsAllowed),
        UserDecision(FIREBASE_ANALYTICS_ID, isFirebaseAnalyticsAllowed),
        UserDecision(APPSFLYER_ID, isAppsFlyerAllowed),
        UserDecision(FACEBOOK_ID, isFacebookAllowed),
        UserDecision(PUSHWOOSH_ID, isPushwooshAllowed),
        UserDecision(GOOGLE_SIGNIN_ID, isGoogleSignInAllowed),
    )
}

private fun UsercentricsReadyStatus.getGeoSettings(): GeoSettings =
    GeoSettings(geolocationRuleset, location)

/**
 * An empty list, or one holding only essential services, returns true.
 */
internal fun List<UsercentricsServiceConsent>.isExplicit(): Boolean {
    return stream()
        .filter { !it.isEssential }
        .allMatch { it.type == UsercentricsConsentType.EXPLICIT }
}
