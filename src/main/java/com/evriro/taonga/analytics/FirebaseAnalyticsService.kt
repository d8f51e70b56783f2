package com.evriro.taonga.analytics

import com.google.firebase.analytics.ParametersBuilder
import com.evriro.taonga.privacy.PrivacyDependentService
import kotlinx.coroutines.Deferred

interface FirebaseAnalyticsService : PrivacyDependentService {
    fun setUserId(userId: String)

    /**
     * Returns the Firebase installation id of the device. Completes later, since the value might not
     * yet be available when this is being read.
     */
    fun getId(): Deferred<String>

    /**
     * block configures the event parameters, and implementations apply it to a new
     * ParametersBuilder.
     */
    fun logEvent(name: String, block: (ParametersBuilder.() -> Unit))
}
