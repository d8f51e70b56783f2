@file:JvmName("SessionEndWorkerKt")

package com.evriro.taonga.analytics

import androidx.work.Data

private const val EVENT = "event"
private const val STOP_TIME = "stopTime"

const val TAG_WORKER_SESSION_END: String = "SessionEndWorker"

/**
 * Keys must match the names SessionEndWorker reads from its input data.
 */
fun getSessionEndWorkData(eventJson: String, stopTime: Long): Data =
    Data.Builder().putString(EVENT, eventJson).putLong(STOP_TIME, stopTime).build()
