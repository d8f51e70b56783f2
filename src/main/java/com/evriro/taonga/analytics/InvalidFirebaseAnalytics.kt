/*
 * Implements FirebaseAnalyticsService without sending anything: every call only writes a debug
 * log, and the id completes at once with an empty string.
 */
package com.evriro.taonga.analytics

import com.google.firebase.analytics.ParametersBuilder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import timber.log.Timber

class InvalidFirebaseAnalytics : FirebaseAnalyticsService {
    override fun setUserId(userId: String) = Timber.d("setUserId $userId")
    override fun getId(): Deferred<String> = CompletableDeferred("")
    override fun logEvent(name: String, block: (ParametersBuilder.() -> Unit)) =
        Timber.d("logEvent $name ${ParametersBuilder().apply(block).bundle}")
}
