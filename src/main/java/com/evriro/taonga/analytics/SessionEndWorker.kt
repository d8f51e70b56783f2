/*
 * Packs an event JSON string and its stop time into WorkManager input Data under fixed keys for
 * the session-end worker.
 */
package com.evriro.taonga.analytics

import androidx.work.Data

private const val EVENT = "event"
private const val STOP_TIME = "stopTime"
const val TAG_WORKER_SESSION_END = "SessionEndWorker"

fun getSessionEndWorkData(eventJson: String, stopTime: Long): Data =
    Data.Builder()
            .putString(EVENT, eventJson)
            .putLong(STOP_TIME, stopTime)
            .build()
