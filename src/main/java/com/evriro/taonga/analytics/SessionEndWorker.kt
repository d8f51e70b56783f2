/*
 * Delayed analytics job for a scheduled session end: when it runs, it takes the saved session-end
 * data out of Prefs and reports the event through the app's analytics path, so a later
 * removeScheduledSessionEnd finds nothing.
 */
package com.evriro.taonga.analytics

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.evriro.taonga.utils.Prefs
import kotlinx.coroutines.runBlocking

class SessionEndWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        // Nothing saved means the session end was already removed or reported.
        Prefs.removeSessionEndData(applicationContext)?.let { (eventJson, _) ->
            runBlocking { trackAnalyticsEvent(eventJson) }
        }
        return Result.success()
    }
}

private const val EVENT = "event"
private const val STOP_TIME = "stopTime"

const val TAG_WORKER_SESSION_END: String = "SessionEndWorker"

/**
 * Keys must match the names SessionEndWorker reads from its input data.
 */
fun getSessionEndWorkData(eventJson: String, stopTime: Long): Data =
    Data.Builder().putString(EVENT, eventJson).putLong(STOP_TIME, stopTime).build()
