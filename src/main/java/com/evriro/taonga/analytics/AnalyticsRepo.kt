/*
 * Holds two one-shot values, the notification origin and the attribution source, as deferreds that
 * analytics code awaits and that the save methods complete. Each deferred completes once; later
 * saves have no effect because complete then returns false.
 */
package com.evriro.taonga.analytics

import android.content.Context
import com.evriro.taonga.Dependencies
import com.evriro.taonga.utils.Prefs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class AnalyticsRepo {
    private val context: Context = Dependencies.app
    private val _notificationOrigin = CompletableDeferred<String?>()
    private val _attributionSource = CompletableDeferred<AttributionSource?>()

    val notificationOrigin: Deferred<String?>
        get() = _notificationOrigin

    val attributionSource: Deferred<AttributionSource?>
        get() = _attributionSource

    /**
     * Only the notification type is handled and other types are ignored. A null value still
     * completes the deferred.
     */
    fun saveOrigin(type: String, value: String?) {
        when (type) {
            "notification" -> _notificationOrigin.complete(value)
        }
    }

    fun saveAcquiredAttributionSource(
        mediaSource: String?,
        channel: String?,
        campaign: String?
    ) {
        // A source is built when any field is present. For example, only a channel gives
        // AttributionSource(null, channel, null), which is then saved to Prefs.
        val source = if (mediaSource != null || channel != null || campaign != null) {
            AttributionSource(mediaSource, channel, campaign)
        } else null

        source?.let { Prefs.saveAttributionSource(context, it) }
        // Fall back to the previously saved source when nothing was acquired
        _attributionSource.complete(source ?: Prefs.getAttributionSource(context))
    }
}
