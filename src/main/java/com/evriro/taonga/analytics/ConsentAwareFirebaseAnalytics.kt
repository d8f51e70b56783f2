/*
 * Forwards events and the user id to FirebaseAnalytics and exposes the Firebase installation id as
 * a Deferred.
 */
package com.evriro.taonga.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import com.google.firebase.installations.FirebaseInstallations
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.tasks.asDeferred

class ConsentAwareFirebaseAnalytics(
    private val fa: FirebaseAnalytics,
) : FirebaseAnalyticsService {

    override fun logEvent(name: String, block: ParametersBuilder.() -> Unit) {
        fa.logEvent(name, ParametersBuilder().apply(block).bundle)
    }

    /**
     * Only a synchronous throw falls back to an already completed empty id. A failed installations
     * task fails the returned Deferred instead.
     */
    override fun getId(): Deferred<String> = try {
        FirebaseInstallations.getInstance().id.asDeferred()
    } catch (e: Throwable) {
        CompletableDeferred<String>("")
    }

    override fun setUserId(userId: String) {
        fa.setUserId(userId)
    }
}
