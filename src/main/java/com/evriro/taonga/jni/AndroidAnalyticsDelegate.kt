/*
 * Bridges analytics calls to the native side: plain events go straight to trackAnalyticsEvent,
 * while a session-end event is saved in Prefs and also handed to a delayed WorkManager job tagged
 * SessionEndWorker. removeScheduledSessionEnd cancels that job and reads back whatever Prefs still
 * held.
 */
package com.evriro.taonga.jni

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.analytics.SessionEndWorker
import com.evriro.taonga.analytics.TAG_WORKER_SESSION_END
import com.evriro.taonga.analytics.trackAnalyticsEvent
import com.evriro.taonga.analytics.getSessionEndWorkData
import com.evriro.taonga.utils.Prefs
import java.util.concurrent.TimeUnit

internal class AndroidAnalyticsDelegate(
    private val activity: TaongaActivity,
) : DelegateBase() {

    suspend fun trackEvent(descr: String) {
        trackAnalyticsEvent(descr)
    }

    fun scheduleSessionEnd(eventJson: String, delaySec: Double) {
        val startTimeSec = System.currentTimeMillis() / 1000

        Prefs.saveSessionEndData(activity, eventJson, startTimeSec)

        // The fractional part of delaySec is dropped by toLong, so 2.9 gives a 2-second delay;
        // enqueue adds a job without cancelling earlier SessionEndWorker jobs.
        val workRequest = OneTimeWorkRequestBuilder<SessionEndWorker>()
            .addTag(TAG_WORKER_SESSION_END)
            .setInputData(getSessionEndWorkData(eventJson, startTimeSec))
            .setInitialDelay(delaySec.toLong(), TimeUnit.SECONDS)
            .build()

        WorkManager.getInstance(activity).enqueue(workRequest)
    }

    fun removeScheduledSessionEnd(): String? {
        WorkManager.getInstance(activity).cancelAllWorkByTag(TAG_WORKER_SESSION_END)
        // Gives null when nothing was saved; otherwise event is inserted unquoted as raw JSON.
        return Prefs.removeSessionEndData(activity)?.let { (event, stopTime) ->
            """{ "event": $event, "stopTime": $stopTime }"""
        }
    }
}
