/*
 * Builds a hand-assembled JSON object string with the install's push, attribution and Firebase
 * identifiers, fixed app version fields and current memory figures, and appends a notification
 * field only when one is given.
 */
package com.evriro.taonga

import android.content.Context

import com.evriro.banan.device.availMemMb
import com.evriro.banan.device.getMemoryInfo
import com.evriro.banan.device.memThresholdMb
import com.evriro.banan.utils.await

internal suspend fun getAppInfo(context: Context, notification: String?): String {
    val hwid = Dependencies.pushwoosh.value.hwid
    val appsflyerId = Dependencies.appsFlyer.value.getId()

    // If await yields null, the Firebase id is written as an empty string, so the field stays a
    // quoted JSON string.
    val firebaseId = Dependencies.firebaseAnalytics.value.getId().await(1000) ?: ""

    val mi = getMemoryInfo(context)
    val availableMemory = mi.availMemMb()
    val memoryLimit = mi.memThresholdMb()

    // The leading comma lets this part follow low_memory_threshold directly; with a null
    // notification the object simply ends there.
    val notificationPart = notification?.let { ",\"notification\":\"$it\"" } ?: ""

    return "{\"pushwoosh_hwid\":\"$hwid\",\"appsflyer_id\":\"$appsflyerId\"," +
        "\"firebase_installation_id\":\"$firebaseId\"," +
        "\"app_version\":4603,\"app_version_name\":\"2.8.2+4603\"," +
        "\"available_memory\":$availableMemory," +
        "\"low_memory_threshold\":$memoryLimit$notificationPart}"
}
