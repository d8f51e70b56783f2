/*
 * Turns privacy-consent operations into JSON strings for the facade. Each suspend method calls
 * PrivacyDept, then wraps the Result in a PrivacyResult. A failure carries the exception message
 * and a success carries the value. The shared ObjectMapper then serializes that wrapper.
 * Registering callbacks also launches a coroutine in this delegate's scope that sends every
 * active-consent value, as JSON, to the callbacks.
 */
package com.evriro.taonga.jni

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.evriro.banan.utils.namedCoroutineContext
import com.evriro.taonga.jni.generated.IJnioFacadeCallbacks
import com.evriro.taonga.privacy.ConsentAcquireStatus
import com.evriro.taonga.privacy.GdprConsent
import com.evriro.taonga.privacy.GdprUiData
import com.evriro.taonga.privacy.PrivacyConsent
import com.evriro.taonga.privacy.PrivacyDept
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AndroidPrivacyDelegate(
    private val privacy: PrivacyDept,
    internal val jsonMapper: ObjectMapper,
    parentCoroutineContext: CoroutineContext
) : DelegateBase(), CoroutineScope {
    override val coroutineContext = namedCoroutineContext("AndroidPrivacyDelegate", parentCoroutineContext)

    override fun registerFacadeCallbacks(callbacks: IJnioFacadeCallbacks) {
        super.registerFacadeCallbacks(callbacks)
        launch {
            // Each call to registerFacadeCallbacks launches another collector, which runs as long
            // as the flow and this scope do.
            privacy.getActiveConsent().collect { consent ->
                callbacks.handlePrivacyConsent(jsonMapper.writeValueAsString(consent))
            }
        }
    }

    /**
     * Maps the status to an int code: NeedToAcquire gives 0, AlreadyAcquired gives 1 and Disabled
     * gives -1. A failed check falls back to NeedToAcquire, so it returns 0.
     */
    suspend fun needToAcquireConsent() = when (
        privacy.needToAcquireConsent().getOrDefault(ConsentAcquireStatus.NeedToAcquire)
    ) {
        ConsentAcquireStatus.NeedToAcquire -> 0
        ConsentAcquireStatus.AlreadyAcquired -> 1
        ConsentAcquireStatus.Disabled -> -1
    }

    suspend fun acquireConsent(showBroadStage: Boolean) = jsonMapper.writeValueAsString(
        privacy.acquireConsent(showBroadStage).let { result ->
            result.exceptionOrNull()?.let {
                PrivacyResult<PrivacyConsent>(data = null, error = it.message)
            } ?: PrivacyResult(data = result.getOrThrow(), error = null)
        }
    )!!

    /**
     * The JSON is parsed first, so malformed input throws before PrivacyDept is called. On success
     * the parsed consent itself is echoed back as the value.
     */
    suspend fun applyExplicitConsent(consentJson: String) = jsonMapper
        .readValue<GdprConsent>(consentJson).let { consent ->
            privacy.applyExplicitConsent(consent).let { result ->
                result.exceptionOrNull()?.let {
                    PrivacyResult<GdprConsent>(data = null, error = it.message)
                } ?: PrivacyResult(data = consent, error = null)
            }
        }.let { jsonMapper.writeValueAsString(it)!! }

    suspend fun getGdprUiData() = jsonMapper.writeValueAsString(
        privacy.getGdprUiData().let { result ->
            result.exceptionOrNull()?.let {
                PrivacyResult<GdprUiData>(data = null, error = it.message)
            } ?: PrivacyResult(data = result.getOrThrow(), error = null)
        }
    )!!
}
