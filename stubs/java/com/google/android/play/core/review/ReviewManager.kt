/*
 * Stand-in for Play Core's in-app review (com.google.android.play.core.review), which only talks
 * to the Play Store's service. A review flow can be requested while the Play Store app is
 * installed; launching it shows [ReviewActivity], a plain review screen, and the flow completes
 * when the person leaves it. Tasks are the real ones of play-services-tasks.
 */
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.common.PlayStore

class ReviewInfo internal constructor()

class ReviewException(val errorCode: Int) : Exception("Review error: $errorCode")

interface ReviewManager {
    fun requestReviewFlow(): Task<ReviewInfo>
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?>
}

object ReviewManagerFactory {
    /** The error code of a request made where the Play Store app is missing. */
    private const val PLAY_STORE_NOT_FOUND = -1

    @JvmStatic fun create(context: Context): ReviewManager = object : ReviewManager {
        override fun requestReviewFlow(): Task<ReviewInfo> =
            if (PlayStore.isInstalled(context)) Tasks.forResult(ReviewInfo()) else Tasks.forException(ReviewException(PLAY_STORE_NOT_FOUND))

        override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> {
            val flow = TaskCompletionSource<Void?>()
            ReviewActivity.flow = flow
            activity.startActivity(Intent(activity, ReviewActivity::class.java))
            return flow.task
        }
    }
}

/** The stand-in's plain review screen; leaving it (Back) ends the flow. */
class ReviewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Rate ${applicationInfo.loadLabel(packageManager)} on Google Play" })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        flow?.trySetResult(null)
        flow = null
    }

    internal companion object {
        var flow: TaskCompletionSource<Void?>? = null
    }
}
