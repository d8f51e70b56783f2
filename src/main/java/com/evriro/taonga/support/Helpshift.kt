package com.evriro.taonga.support

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.helpshift.Helpshift
import com.helpshift.core.HSContext
import com.evriro.taonga.Dependencies
import com.evriro.taonga.R
import com.evriro.taonga.emergency.getCrashlogLink
import com.evriro.taonga.jni.NativeTrace.Api.nativeTrace
import com.evriro.taonga.jni.NativeTrace.Api.sendInfo
import com.evriro.taonga.jni.NativeTrace.Api.sendWarning
import com.evriro.taonga.utils.Prefs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

const val CIF_CRASH_LINK = "crash_link"
const val META_INFO_LINK = "info_log_link"
const val TAG_FEEDBACK = "feedback"

internal fun Activity.openSupportActivity(
    @SupportType type: String,
    supportInfo: HsSupportInfo?
) {
    Intent(this, SupportActivity::class.java)
        .also {
            // The cast selects the Serializable overload of putExtra. SupportActivity reads this
            // key back and casts it to HsSupportInfo.
            it.putExtra("hs_data", supportInfo as Serializable?)
            it.putExtra("hs_type", type)
        }
        .run(::startActivity)
}

/**
 * Each section is parsed on its own, so a missing or malformed section gives an empty map or null
 * tags. Invalid JSON still throws from the JSONObject constructor.
 */
internal fun parseFullSupportInfo(supportInfoJson: String): HsSupportInfo {
    val json = JSONObject(supportInfoJson)
    val metadata = json.parseMetadata()
    val customIssueFields = json.parseCustomIssueFields()
    val tags = json.parseIssueTags()
    return Triple(
        metadata,
        customIssueFields,
        tags
    )
}

internal fun parseCrashSupportInfo(supportInfoJson: String): Map<String, String> {
    val json = JSONObject(supportInfoJson)
    return json.parseMetadata()
}

/**
 * A null link or message becomes an empty single-line field, so both keys are always present.
 */
internal fun createHelpshiftCustomIssueFields(crashlogLink: String?, crashMessage: String?) = mapOf(
    CIF_CRASH_LINK to cifSingleLine(crashlogLink.orEmpty()),
    "crash_message" to cifSingleLine(crashMessage.orEmpty())
)

internal fun setupHelpshift(app: Application) {

    // Returns early only after a successful install, so a failed install is retried on the next
    // call.
    if (HSContext.installCallSuccessful.get()) return

    try {
        val id = app.getString(R.string.hs_appId)
        val domain = app.getString(R.string.hs_domain)
        val config = HashMap<String, Any>()
        config["notificationIcon"] = R.drawable.ic_notification_dflt
        config["notificationLargeIcon"] = R.mipmap.ic_launcher_foreground
        config["notificationChannelId"] = "support"
        Helpshift.install(app, id, domain, config)
    } catch (e: Exception) {
        sendWarning("Helpshift install error: $e", "Helpshift")
        return
    }

    val supportRepo = Dependencies.supportRepo

    HelpshiftEvents.apply {
        setup()
        setHelpshiftNotificationsCountListener { count ->
            Dependencies.helpshiftNotificationRepo.saveNotificationCount(count)
        }

        setConversationStartListener {
            supportRepo.infoLogId?.let {
                sendInfo("Support issue", it)
            }
        }

        // Clearing on session end stops one conversation's data from reaching the next.
        setSessionEndListener {
            supportRepo.clearAll()
        }
    }

    Prefs.getFcmToken(app)?.let {
        Helpshift.registerPushToken(it)
    }

}

internal fun getHelpshiftNotificationsCount() = Dependencies.helpshiftNotificationRepo.notificationCount

internal fun getHelpshiftNotificationsCountFlow() = Dependencies.helpshiftNotificationRepo.notificationCountFlow

internal fun refreshHelpshiftNotificationsCount() = Dependencies.helpshiftNotificationRepo.refreshNotificationCount()


/**
 * Returns null when there is no crash_message field or it has no value entry.
 */
internal fun HsCif.getErrorMessage(): String? {
    return this["crash_message"]?.get("value")
}

/**
 * Returns a copy with the link added; the receiver is left unchanged.
 */
internal fun HsMetadata.withInfoLog(logId: String): HsMetadata {
    return this.toMutableMap().apply {
        this[META_INFO_LINK] = getCrashlogLink(logId)
    }
}

internal fun HsTags?.hasTag(tag: String): Boolean {
    return if (this != null) this.any { it == tag } else false
}

private fun cifSingleLine(value: String) = mapOf(
    "type" to "singleline",
    "value" to value
)

/**
 * A bad entry ends the loop early. Entries parsed before it are kept, and later ones are lost.
 */
private fun JSONObject.parseCustomIssueFields(): Map<String, Map<String, String>> =
    HashMap<String, Map<String, String>>().let {
        try {
            val cifJson = getJSONObject("customIssueFields")
            cifJson.keys().forEach { key ->
                val jsonCif = cifJson.getJSONObject(key)
                val cif = jsonCif.parseCif()
                it[key] = cif
            }
        } catch (e: JSONException) {
            nativeTrace(e, "Unable to parse custom issue fields")
        }
        it
    }

/**
 * A failure part way through keeps the keys read so far. getString converts non-string values such
 * as numbers.
 */
private fun JSONObject.parseMetadata(): Map<String, String> =
    HashMap<String, String>().let {
        try {
            val metadata = getJSONObject("metadata")
            metadata.keys().forEach { key ->
                val value = metadata.getString(key)
                it[key] = value
            }
        } catch (e: JSONException) {
            nativeTrace(e, "Unable to parse metadata")
        }
        it
    }

private fun JSONObject.parseIssueTags() =
    try {
        // Returns null for a missing key and for an explicit JSON null.
        if (!isNull("issueTags")) {
            getJSONArray("issueTags").parseJsonArray()
        } else null
    } catch (e: JSONException) {
        nativeTrace(e, "Unable to parse issue tags")
        null
    }

private fun JSONArray.parseJsonArray(): Array<String> =
    ArrayList<String>().let {
        try {
            val length = this.length()
            repeat(length) { nr ->
                val item = getString(nr)
                it.add(item)
            }
        } catch (e: JSONException) {
            nativeTrace(e, "Unable to parse array $this")
        }

        // Returns from parseJsonArray itself. After an error, the items read before it are still
        // returned.
        return it.toTypedArray()
    }

/**
 * Throws JSONException when type or value is missing; parseCustomIssueFields catches it.
 */
private fun JSONObject.parseCif(): Map<String, String> {
    val type = getString("type")
    val value = getString("value")
    return mapOf(
        "type" to type,
        "value" to value
    )
}
