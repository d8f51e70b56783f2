/*
 * Implements the Cmp consent interface on top of the Usercentrics SDK. Every operation first
 * awaits the shared deferred Result of UcxDao, so it suspends until setup settles, and a setup
 * failure is passed back unchanged as the call's failure. Reads such as current consent, acquire
 * status and GDPR screen data query the SDK state. Writes such as saved decisions and language
 * changes are pushed to the SDK. Consent prompts and language changes report through callbacks,
 * and a CompletableDeferred turns each callback back into a suspending result.
 */
package com.evriro.taonga.privacy

import android.app.Activity
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UsercentricsCmp(
    private val ucx: Deferred<Result<UcxDao>>,
) : Cmp {
    /**
     * Returns a successful null while the SDK still wants consent collected, so callers can tell
     * "no decision yet" apart from an actual consent set, which is parsed from the SDK's stored
     * consents.
     */
    override suspend fun getActiveConsent(): Result<PrivacyConsent?> {
        return ucx
            .await()
            .fold(
                onSuccess = {
                    if (it.sdk.shouldCollectConsent()) {
                        Result.success(null)
                    } else {
                        Result.success(parseConsents(it.sdk.consents))
                    }
                },
                onFailure = { Result.failure(it) },
            )
    }

    /**
     * Maps SDK state to three outcomes: NeedToAcquire when collection is still required,
     * AlreadyAcquired when the stored consents count as explicit, and Disabled for any other
     * non-explicit state.
     */
    override suspend fun needToAcquireConsent(): Result<ConsentAcquireStatus> {
        return ucx
            .await()
            .fold(
                onSuccess = {
                    if (it.sdk.shouldCollectConsent()) {
                        Result.success(ConsentAcquireStatus.NeedToAcquire)
                    } else {
                        if (it.sdk.consents.isExplicit()) {
                            Result.success(ConsentAcquireStatus.AlreadyAcquired)
                        } else {
                            Result.success(ConsentAcquireStatus.Disabled)
                        }
                    }
                },
                onFailure = { Result.failure(it) },
            )
    }

    override suspend fun acquireConsent(
        activity: Activity,
        showBroadStage: Boolean,
    ): Result<PrivacyConsent> {
        // The banner reports through a callback rather than a return value, so this deferred
        // carries the callback's outcome back to the suspending caller.
        val deferred = CompletableDeferred<Result<PrivacyConsent>>()
        // The banner is built and shown inside the Main dispatcher because it is UI bound to the
        // given activity.
        withContext(Dispatchers.Main) {
            ucx.await().onSuccess {
                val banner = UsercentricsBanner(activity)
                // A true value opens the banner's first layer, and a false value goes straight to
                // the second layer.
                when (showBroadStage) {
                    true -> banner.showFirstLayer { deferred.onResult(it) }
                    false -> banner.showSecondLayer { deferred.onResult(it) }
                }
            }.onFailure { error -> deferred.complete(Result.failure(error)) }
        }
        // Suspends until the banner callback or the setup failure completes the deferred.
        return deferred.await()
    }

    private fun CompletableDeferred<Result<PrivacyConsent>>.onResult(
        userResponse: UsercentricsConsentUserResponse?,
    ) {
        // A null user response is turned into a failure saying consent was not acquired, so a
        // prompt that yields no response never produces a success.
        if (userResponse == null) {
            complete(Result.failure(UsercentricsException("consent not acquired")))
        } else {
            complete(Result.success(parseConsents(userResponse.consents)))
        }
    }

    /**
     * The GDPR choice is converted to a PrivacyConsent first, then saved as an EXPLICIT decision.
     * Afterwards needToAcquireConsent can report AlreadyAcquired if the SDK treats the saved
     * consents as explicit.
     */
    override suspend fun applyGdprConsent(consent: GdprConsent): Result<PrivacyConsent> {
        return ucx
            .await()
            .fold(
                onSuccess = { ucx ->
                    val result = ucx.sdk.asPrivacyConsent(consent)
                    ucx.sdk.saveDecisions(result.asUserDecisions(), UsercentricsConsentType.EXPLICIT)
                    Result.success(result)
                },
                onFailure = { Result.failure(it) },
            )
    }

    /**
     * Assembles the two consent screens from SDK settings and labels, and turns nullable texts and
     * URLs into empty strings.
     */
    override suspend fun getGdprUiData(): Result<GdprUiData> {
        return ucx
            .await()
            .fold(
                onSuccess = { ucx ->
                    val cmpData = ucx.sdk.cmpData
                    val settings = cmpData.settings
                    val firstLayer =
                        FirstLayerUiData(
                            title = settings.labels.firstLayerTitle,
                            descr = settings.firstLayerDescriptionHtml.orEmpty(),
                            termsUrl = settings.imprintUrl.orEmpty(),
                            privacyUrl = settings.privacyPolicyUrl.orEmpty(),
                            btnAcceptLabel = settings.labels.btnAcceptAll,
                            btnDetailLabel = settings.labels.btnMore,
                        )
                    val secondLayer =
                        SecondLayerUiData(
                            title = settings.labels.secondLayerTitle.orEmpty(),
                            descr = settings.labels.secondLayerDescriptionHtml,
                            btnAcceptLabel = settings.labels.btnAcceptAll,
                            btnSaveLabel = settings.labels.btnSave,
                            categories =
                                cmpData.categories
                                    .map {
                                        // The SDK is asked about each category's consent at build
                                        // time, so hasConsent shows the decisions saved so far.
                                        // The SDK controllerId is passed on as the second layer's
                                        // requestKey.
                                        GdprCategoryUiData(
                                            id = it.categorySlug,
                                            title = it.label,
                                            descr = it.description.orEmpty(),
                                            isEssential = it.isEssential,
                                            hasConsent =
                                                ucx.sdk.isCategoryAllowed(
                                                    slug = it.categorySlug,
                                                ),
                                        )
                                    }.toTypedArray(),
                            requestKey = ucx.sdk.controllerId,
                        )
                    Result.success(
                        GdprUiData(
                            firstLayer = firstLayer,
                            secondLayer = secondLayer,
                        ),
                    )
                },
                onFailure = { Result.failure(it) },
            )
    }

    override suspend fun setLanguage(locale: String): Result<Unit> {
        val deferred = CompletableDeferred<Result<Unit>>()
        ucx
            .await()
            .onSuccess {
                // Passes the locale to changeLanguage, whose success callback completes the
                // deferred with Unit and whose error callback completes it with that error.
                it.sdk.changeLanguage(
                    locale,
                    { deferred.complete(Result.success(Unit)) },
                    { e -> deferred.complete(Result.failure(e)) },
                )
            }.onFailure { error -> deferred.complete(Result.failure(error)) }
        return deferred.await()
    }
}
