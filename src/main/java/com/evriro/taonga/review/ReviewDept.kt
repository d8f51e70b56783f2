/*
 * Asks Google Play for in-app review info and, if that succeeds, shows the review flow over the
 * held activity, tracing each step through NativeTrace. Failures are reduced to a short reason and
 * only traced.
 */
package com.evriro.taonga.review

import android.app.Activity
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.evriro.taonga.jni.NativeTrace

class ReviewDept(val activity: Activity) {
    private val reviewManager: ReviewManager = ReviewManagerFactory.create(activity.applicationContext)

    /**
     * The launch runs inside the request's completion listener, because launchReviewFlow needs the
     * ReviewInfo that the request returns.
     */
    fun requestAndLaunchReviewFlow() {
        NativeTrace.nativeTrace("requesting review flow")

        reviewManager.requestReviewFlow().addOnCompleteListener { result ->
            if (result.isSuccessful) {
                launchReviewFlow(result.result)
            } else {
                // Review errors report their numeric code; other failures fall back to the message
                // or a fixed label.
                val errorReason = when (val e = result.exception) {
                    is ReviewException -> "code ${e.errorCode}"
                    is RuntimeExecutionException -> e.message ?: "RuntimeExecutionException"
                    else -> "unknown error"
                }

                NativeTrace.nativeTrace("failed to request review flow: $errorReason")
            }
        }
    }

    private fun launchReviewFlow(reviewInfo: ReviewInfo) {
        NativeTrace.nativeTrace("launching review flow")

        // The listener only traces that the flow ended; it does not inspect the result.
        reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener {
            NativeTrace.nativeTrace("review flow has been finished")
        }
    }
}
