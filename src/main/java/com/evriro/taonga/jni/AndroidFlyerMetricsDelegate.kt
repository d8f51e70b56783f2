/*
 * Schedules a delayed end-of-session job for each session id. The stop time and event data are
 * saved in Prefs, and a SessionEndWorker receives the session id and the token passed through
 * enxor with the stop time. Each session id has its own work tag, so scheduling again replaces the
 * job still pending for that session.
 */
package com.evriro.taonga.jni

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.evriro.taonga.TaongaActivity
import com.evriro.taonga.flyermetrics.DATA_SESSION_ID
import com.evriro.taonga.flyermetrics.DATA_SESSION_TOKEN
import com.evriro.taonga.flyermetrics.SessionEndWorker
import com.evriro.taonga.flyermetrics.TAG_WORKER_SESSION_END
import com.evriro.taonga.utils.Prefs
import com.evriro.taonga.utils.enxor
import java.util.Date
import com.evriro.taonga.flyermetrics.toIso8601Utc
import java.util.concurrent.TimeUnit

internal class AndroidFlyerMetricsDelegate(
    private val activity: TaongaActivity,
) : DelegateBase() {

    suspend fun flyerMetricsScheduleSessionEnd(
        sessionId: String,
        sessionToken: String,
        eventData: String,
        delaySec: Double,
    ) {
        // The stop time records when the job was scheduled, not when it runs.
        val stopTime = Date().toIso8601Utc()

        Prefs.saveFlyerMetricsSessionEndData(activity, sessionId, stopTime, eventData)

        val workName = "${TAG_WORKER_SESSION_END}_$sessionId"

        val workRequest = OneTimeWorkRequestBuilder<SessionEndWorker>()
            .setInputData(
                workDataOf(
                    DATA_SESSION_ID to sessionId,
                    DATA_SESSION_TOKEN to enxor(sessionToken, stopTime)
                )
            )
            .addTag(workName)
            .setInitialDelay(delaySec.toLong(), TimeUnit.SECONDS)
            .build()

        val workManager = WorkManager.getInstance(activity)

        // Cancelling by this tag before enqueueing keeps at most one pending job per session id,
        // and delaySec is truncated to whole seconds.
        workManager.cancelAllWorkByTag(workName)
        workManager.enqueue(workRequest)
    }
}
