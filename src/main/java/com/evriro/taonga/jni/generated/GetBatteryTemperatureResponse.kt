package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class GetBatteryTemperatureResponse(private val entry: JnioEntry, private val requestId: Int, private val value: Double) : () -> Unit {
    /**
     * The Double is forwarded as is, with no rounding or unit conversion.
     */
    override fun invoke() { entry.jniOnGetBatteryTemperatureResponse(requestId, value) }
}
