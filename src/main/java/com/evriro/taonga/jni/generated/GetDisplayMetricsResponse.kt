package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class GetDisplayMetricsResponse(private val entry: JnioEntry, private val requestId: Int, private val value: String) : () -> Unit {
    /**
     * Holds the entry reference until invoked and forwards the string unchanged.
     */
    override fun invoke() { entry.jniOnGetDisplayMetricsResponse(requestId, value) }
}
