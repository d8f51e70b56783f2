/*
 * Event name that SessionEndWorker sends when a client session ends.
 */
package com.evriro.taonga.flyermetrics

const val SESSION_END_EVENT = "client_session_end"

/** This instant as ISO-8601 in UTC with milliseconds, e.g. 2024-05-01T12:00:00.000Z. */
fun java.util.Date.toIso8601Utc(): String =
    java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
        .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        .format(this)
