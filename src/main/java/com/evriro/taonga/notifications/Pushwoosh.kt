/*
 * Pushwoosh payload helpers: an intent extra key, a label read from userdata, and a parser that
 * logs failures and returns null instead of throwing.
 */
package com.evriro.taonga.notifications

import com.fasterxml.jackson.databind.ObjectMapper
import com.evriro.taonga.jni.NativeTrace

const val EXTRA_PW_DATA = "PUSH_RECEIVE_EVENT"

val PwNotificationData.label: String?
    get() = userdata?.get("label")

fun ObjectMapper.parsePwNotification(dataStr: String): PwNotificationData? {
    return try {
        readValue(dataStr, PwNotificationData::class.java)
    } catch (e: Throwable) {
        NativeTrace.nativeTrace(e, "Unable to parse Pushwoosh notification data")
        null
    }
}
