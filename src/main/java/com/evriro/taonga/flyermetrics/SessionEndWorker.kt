/*
 * Background work job that sends one stored session-end event and deletes its stored data.
 */
package com.evriro.taonga.flyermetrics

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.evriro.taonga.utils.Prefs
import com.evriro.taonga.utils.dexor
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class SessionEndWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

  override fun doWork(): Result {
    // A missing id becomes the literal string "null", which is looked up like any other id.
    val sessionId = inputData.getString(DATA_SESSION_ID) ?: "null"
    val sessionBuf = inputData.getString(DATA_SESSION_TOKEN) ?: ""

    if (Timber.treeCount != 0)
      Timber.d("start processing session end - $sessionId")
    // With no stored data for this id, nothing is sent and the job still succeeds.
    Prefs.getFlyerMetricsSessionEndData(applicationContext, sessionId)?.let {
      // The data is removed before sending, so a failed send is never retried with it.
      Prefs.removeFlyerMetricsSessionEndData(applicationContext, sessionId)
      val (sessionEndTime, sessionEndData) = it
      // the session token is stored xored with the session end time
      val sessionToken = dexor(sessionBuf, sessionEndTime)
      // runBlocking holds the synchronous doWork thread until the request has finished.
      runBlocking {
        FlyerMetrics.sendEvent(sessionToken, SESSION_END_EVENT, sessionEndTime, sessionEndData)
      }
    }
    return Result.success()
  }
}

/*
 * Work tag and input-data keys that pair SessionEndWorker with its callers.
 */
const val TAG_WORKER_SESSION_END = "FlyerMetricsSessionEndWorker"
const val DATA_SESSION_ID = "session_id"
const val DATA_SESSION_TOKEN = "session_buf"
