/*
 * Routes game events, given as JSON text with a name and usually a data object, to Pushwoosh tags
 * and events, AppsFlyer events and Firebase Analytics events. trackAnalyticsEvent parses the text,
 * branches on the name, reads each branch's fields through eventData and calls the services held
 * in Dependencies. AppsFlyer events go through trackAppsFlyerEvent, which adds the customer id.
 * Any JSONException, including one from a missing field, abandons the whole event and traces the
 * raw text.
 */
package com.evriro.taonga.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.pushwoosh.tags.Tags
import com.pushwoosh.tags.TagsBundle
import com.evriro.banan.utils.await
import com.evriro.taonga.Dependencies
import com.evriro.taonga.jni.NativeTrace
import com.evriro.taonga.utils.or
import com.evriro.taonga.utils.put
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import unnamed.e

/**
 * Shared by the session_start bundle and the tutorial_complete branch, so both write the same
 * Pushwoosh tag.
 */
private const val PW_TUTORIAL_COMPLETE_TAG = "Tutorial Complete"
/**
 * Written on session_start and overwritten on level_achieve with the new level.
 */
private const val PW_GAME_LEVEL_TAG = "Game Level"

suspend fun trackAnalyticsEvent(eventJson: String) {
    try {
        val gameEvent = JSONObject(eventJson)
        // A name with no branch below falls to the else case and is only traced.
        val name = gameEvent.getString("name")

        when (name) {
            "session_start" -> gameEvent.eventData.also {
                val gameLevel = it.getInt("gameLevel")
                val hasCompletedTutorial = it.getBoolean("isTutorialCompleted")
                // Both tags go out in one bundle, and nothing is set if getInt or getBoolean
                // throws on a missing field.
                val tags = TagsBundle.Builder()
                    .putInt(PW_GAME_LEVEL_TAG, gameLevel)
                    .putBoolean(PW_TUTORIAL_COMPLETE_TAG, hasCompletedTutorial)
                    .build()

                Dependencies.pushwoosh.value.setTags { tags }
            }

            "login" -> {
                val params = mutableMapOf<String, Any>()
                // await suspends until AnalyticsRepo.saveOrigin completes the notification origin.
                // A null origin adds no notification key.
                Dependencies.analyticsRepo.notificationOrigin.await()?.let { params.put("notification" to it) }
                // Attribution may never arrive, so wait at most one second
                Dependencies.analyticsRepo.attributionSource.await(1000L)?.let {
                    // A field missing on the source is sent as an empty string, so all three keys
                    // appear whenever a source arrived in time.
                    params["media_source"] = it.mediaSource ?: ""
                    params["channel"] = it.channel ?: ""
                    params["campaign"] = it.campaign ?: ""
                }
                trackAppsFlyerEvent("af_login", params)
            }

            "quest_create" -> {
                gameEvent.eventData.also {
                    val questId = it.getInt("id")

                    Dependencies.pushwoosh.value.postEvent("quest_start") { Tags.intTag("quest_id", questId) }
                }
            }

            "quest_complete" -> {
                gameEvent.eventData.also {
                    val questId = it.getInt("id")

                    Dependencies.pushwoosh.value.postEvent("quest_complete") { Tags.intTag("quest_id", questId) }
                }
            }

            "tutorial_start" -> {
                Dependencies.firebaseAnalytics.value.logEvent("tutorial_begin") {}
            }

            "tutorial_first_step_complete" -> {
                trackAppsFlyerEvent("af_complete_registration")
            }

            "tutorial_complete" -> {
                gameEvent.eventData.also {
                    // The id is read before any service call, so a missing id skips AppsFlyer,
                    // Firebase and Pushwoosh alike.
                    val tutorialId = it.getString("id")
                    val params = mutableMapOf<String, Any>("af_tutorial_id" to tutorialId)

                    trackAppsFlyerEvent("af_tutorial_completion", params)
                    Dependencies.firebaseAnalytics.value.logEvent("tutorial_complete") {}
                    Dependencies.pushwoosh.value.setTags { Tags.booleanTag(PW_TUTORIAL_COMPLETE_TAG, true) }
                }
            }

            "level_achieve" -> {
                gameEvent.eventData.also {
                    val level = it.getInt("level")
                    val params = mutableMapOf<String, Any>("af_level" to level)

                    trackAppsFlyerEvent("af_level_achieved", params)
                    Dependencies.firebaseAnalytics.value.logEvent("level_up") {
                        // The Firebase level parameter takes a Long, so the Int level is widened;
                        // for example, level 12 becomes 12L.
                        param(FirebaseAnalytics.Param.LEVEL, level.toLong())
                    }
                    Dependencies.pushwoosh.value.setTags {
                        Tags.intTag(PW_GAME_LEVEL_TAG, level)
                    }
                }
            }

            "purchase" -> {
                gameEvent.eventData.also {
                    // The price string is sent under both af_price and af_revenue, and
                    // isNewCustomer becomes 1 or 0. If any key is missing, the call throws and no
                    // purchase is logged.
                    val params = mutableMapOf<String, Any>(
                        "af_price" to it.getString("price"),
                        "af_revenue" to it.getString("price"),
                        "af_currency" to it.getString("currency"),
                        "offer" to it.getString("offerName"),
                        "offer_id" to it.getString("offerId"),
                        "game_lang" to it.getString("gameLang"),
                        "platform_lang" to it.getString("platformLang"),
                        "billing_id" to it.getString("billingId"),
                        "new_customer" to if (it.getBoolean("isNewCustomer")) 1 else 0,
                    )

                    trackAppsFlyerEvent("af_purchase", params)
                }
            }

            "adventure_available" ->
                gameEvent.eventData.also {
                    val adventureId = it.getInt("id")
                    // expireTime arrives in seconds and Date needs milliseconds; for example, 90
                    // becomes 90000.
                    val expireTime = secondsToMilliseconds(it.getLong("expireTime"))
                    val expireDate = Date(expireTime)
                    val tags = TagsBundle.Builder()
                        .putInt("adventure_id", adventureId)
                        .putDate("expire_time", expireDate)
                        .build()

                    Dependencies.pushwoosh.value.postEvent("adventure_receive") { tags }
                }

            else -> {
                NativeTrace.nativeTrace("Unsupported analytics event $name")
            }
        }
    } catch (e: JSONException) {
        NativeTrace.nativeTrace(e, "Unable to parse analytics event from text: $eventJson")
    }
}

/**
 * Throws JSONException when the event has no data object, and the caller's catch handles it.
 */
private val JSONObject.eventData
    get() = getJSONObject("data")

/**
 * Copies every top-level key into a mutable map. On a JSONException, the keys read so far are kept
 * and the error is logged.
 */
private fun JSONObject.toMap() =
    mutableMapOf<String, Any>().let { result ->
        try {
            keys().forEach { key -> result[key] = get(key) }
        } catch (e: JSONException) {
            e(e)
        }
        result
    }

private fun trackAppsFlyerEvent(
    eventName: String,
    eventData: Map<String, Any> = emptyMap(),
    includePlayerId: Boolean = true,
) {
    // Because of orEmpty, playerId() is never null. With includePlayerId true, af_customer_user_id
    // is therefore always added, even as an empty string, and it replaces any same key in
    // eventData.
    val attributeData = playerId()
        .takeIf { includePlayerId }
        ?.let { eventData + ("af_customer_user_id" to it) }
        .or { eventData }
    Dependencies.appsFlyer.value.logEvent(eventName, attributeData)
}

private fun playerId() = Dependencies.appsFlyer.value.getCustomerId().orEmpty()

private fun secondsToMilliseconds(sec: Long) = sec * 1000
