/*
 * Small working replacement of the Usercentrics consent SDK members the app calls (the SDK is not
 * served). The consent settings (labels, categories, services with their template ids) come from
 * usercentrics-settings.json beside it; the user's decisions are kept in shared preferences; the
 * banner is a plain dialog (accept all / deny / save).
 */
package com.usercentrics.sdk

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import java.util.Locale
import org.json.JSONObject

class UsercentricsOptions(val settingsId: String, val loggerLevel: UsercentricsLoggerLevel = UsercentricsLoggerLevel.NONE)

class UsercentricsError(message: String) : Exception(message)

class GeolocationRuleset(val activeSettingsId: String, val bannerRequiredAtLocation: Boolean)

class UsercentricsReadyStatus(
    val shouldCollectConsent: Boolean,
    val consents: List<UsercentricsServiceConsent>,
    val geolocationRuleset: GeolocationRuleset?,
    val location: UsercentricsLocation,
)

data class UsercentricsServiceConsent(
    val templateId: String,
    val status: Boolean,
    val type: UsercentricsConsentType?,
    val isEssential: Boolean,
)

data class UserDecision(val serviceId: String, val consent: Boolean)

class UsercentricsConsentUserResponse(val consents: List<UsercentricsServiceConsent>, val controllerId: String)

class UsercentricsLabels(
    val firstLayerTitle: String,
    val secondLayerTitle: String?,
    val secondLayerDescriptionHtml: String,
    val btnAcceptAll: String,
    val btnDeny: String,
    val btnMore: String,
    val btnSave: String,
)

class UsercentricsSettings(
    val labels: UsercentricsLabels,
    val firstLayerDescriptionHtml: String?,
    val imprintUrl: String?,
    val privacyPolicyUrl: String?,
    val language: String,
)

class UsercentricsCategory(val categorySlug: String, val label: String, val description: String?, val isEssential: Boolean)

class UsercentricsService(val templateId: String?, val categorySlug: String, val isEssential: Boolean)

class UsercentricsCMPData(
    val settings: UsercentricsSettings,
    val categories: List<UsercentricsCategory>,
    val services: List<UsercentricsService>,
)

object Usercentrics {
    private var sdk: UsercentricsSDK? = null
    private var error: UsercentricsError? = null

    // Settings are read from the bundled usercentrics-settings.json instead of being loaded for
    // settingsId, which appears only in the error text, and loggerLevel is ignored; the real SDK
    // loads the configuration for the given settings id remotely and logs at the chosen level.
    @JvmStatic fun initialize(context: Context, options: UsercentricsOptions) {
        try {
            val text = Usercentrics::class.java.classLoader!!.getResourceAsStream("usercentrics-settings.json")
                ?.use { it.readBytes().decodeToString() }
                ?: throw UsercentricsError("No settings for ${options.settingsId}")
            sdk = UsercentricsSDK(context.applicationContext, JSONObject(text))
        } catch (e: Exception) {
            error = e as? UsercentricsError ?: UsercentricsError("Invalid settings: ${e.message}")
        }
    }

    @JvmStatic fun isReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            val ready = sdk
            if (ready == null) onFailure(error ?: UsercentricsError("Usercentrics is not initialized"))
            else onSuccess(ready.readyStatus())
        }
    }

    @JvmStatic fun getInstance(): UsercentricsSDK = sdk ?: throw UsercentricsError("Usercentrics is not ready")
}

class UsercentricsSDK internal constructor(context: Context, private val json: JSONObject) {
    private val prefs: SharedPreferences = context.getSharedPreferences("usercentrics_consents", Context.MODE_PRIVATE)
    private var language = json.optString("language", "en")

    val controllerId: String
        get() = prefs.getString("controllerId", null)
            ?: java.util.UUID.randomUUID().toString().also { prefs.edit().putString("controllerId", it).apply() }

    val cmpData: UsercentricsCMPData
        get() {
            val texts = json.getJSONObject("texts").let { it.optJSONObject(language) ?: it.getJSONObject("en") }
            val labels = texts.getJSONObject("labels")
            val settings = UsercentricsSettings(
                UsercentricsLabels(
                    labels.getString("firstLayerTitle"), labels.optString("secondLayerTitle"),
                    labels.getString("secondLayerDescriptionHtml"), labels.getString("btnAcceptAll"),
                    labels.getString("btnDeny"), labels.getString("btnMore"), labels.getString("btnSave"),
                ),
                texts.optString("firstLayerDescriptionHtml"), json.optString("imprintUrl"),
                json.optString("privacyPolicyUrl"), language,
            )
            val categories = json.getJSONArray("categories").let { array ->
                (0 until array.length()).map { array.getJSONObject(it) }.map {
                    UsercentricsCategory(
                        it.getString("slug"), it.getJSONObject("label").optString(language, it.getJSONObject("label").getString("en")),
                        it.getJSONObject("description").optString(language, it.getJSONObject("description").getString("en")),
                        it.getBoolean("isEssential"),
                    )
                }
            }
            val essential = categories.filter { it.isEssential }.map { it.categorySlug }.toSet()
            val services = json.getJSONArray("services").let { array ->
                (0 until array.length()).map { array.getJSONObject(it) }.map {
                    UsercentricsService(it.getString("templateId"), it.getString("categorySlug"), it.getString("categorySlug") in essential)
                }
            }
            return UsercentricsCMPData(settings, categories, services)
        }

    /** True until the user has decided. */
    fun shouldCollectConsent() = !prefs.contains("type")

    val consents: List<UsercentricsServiceConsent>
        get() {
            val type = prefs.getString("type", null)?.let(UsercentricsConsentType::valueOf)
            return cmpData.services.map {
                val id = it.templateId!!
                UsercentricsServiceConsent(id, it.isEssential || prefs.getBoolean("service_$id", false), type, it.isEssential)
            }
        }

    fun saveDecisions(decisions: List<UserDecision>, consentType: UsercentricsConsentType): List<UsercentricsServiceConsent> {
        prefs.edit().apply {
            decisions.forEach { putBoolean("service_${it.serviceId}", it.consent) }
            putString("type", consentType.name)
        }.commit()
        return consents
    }

    fun acceptAll(consentType: UsercentricsConsentType) =
        saveDecisions(cmpData.services.map { UserDecision(it.templateId!!, true) }, consentType)

    fun denyAll(consentType: UsercentricsConsentType) =
        saveDecisions(cmpData.services.map { UserDecision(it.templateId!!, it.isEssential) }, consentType)

    fun changeLanguage(language: String, onSuccess: () -> Unit, onFailure: (UsercentricsError) -> Unit) {
        val known = json.getJSONObject("texts").has(language)
        if (known) {
            this.language = language
            onSuccess()
        } else {
            onFailure(UsercentricsError("Language $language is not available"))
        }
    }

    /**
     * The location comes from the device locale's country with an empty region, and
     * bannerRequiredAtLocation is always true, whereas the real SDK works these out from the
     * user's geolocation and the configured rules.
     */
    internal fun readyStatus() = UsercentricsReadyStatus(
        shouldCollectConsent(), consents,
        GeolocationRuleset(json.getString("settingsId"), true),
        UsercentricsLocation(Locale.getDefault().country, ""),
    )
}
