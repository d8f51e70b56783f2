/*
 * Fetches the attribution source from AnalyticsRepo and serializes its three fields into a JSON
 * object string for the native side.
 */
package com.evriro.taonga.jni

import com.fasterxml.jackson.databind.ObjectMapper
import com.evriro.banan.utils.await
import com.evriro.taonga.analytics.AnalyticsRepo

internal class AndroidAttributionSourceDelegate(
    private val analyticsRepo: AnalyticsRepo,
    private val jsonMapper: ObjectMapper,
) : DelegateBase() {

    suspend fun getAttributionSource(): String? {
        // Waits at most 10 seconds, and a null from await is passed on as null rather than as an
        // empty object.
        return analyticsRepo.attributionSource.await(10_000)?.let { (mediaSource, channel, campaign) ->
            jsonMapper.createObjectNode().apply {
                put("mediaSource", mediaSource)
                put("channel", channel)
                put("campaign", campaign)
            }.toString()
        }
    }
}
