/*
 * Makes one emergency-service start attempt per delayed tick; success cancels the retry job,
 * failure increments the shared attempt counter.
 */
package com.evriro.taonga

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class EmergencyStartCollector(
    private val app: TaongaApp,
    private val lastAttempt: Ref.IntRef
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        if (app.ensureEmergencyServiceStarted()) {
            app.emergencyServiceStarter!!.cancel()
        } else {
            lastAttempt.element++
        }
    }
}
