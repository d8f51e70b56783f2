/*
 * Makes one emergency-service start attempt per delayed tick; success cancels the retry job.
 */
package com.evriro.taonga

import kotlinx.coroutines.flow.FlowCollector

internal class EmergencyStartCollector(
    private val app: TaongaApp
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        if (app.ensureEmergencyServiceStarted()) {
            app.emergencyServiceStarter!!.cancel()
        }
    }
}
