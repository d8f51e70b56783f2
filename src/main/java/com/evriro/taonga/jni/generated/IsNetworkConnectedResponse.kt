package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class IsNetworkConnectedResponse(private val entry: JnioEntry, private val requestId: Int, private val value: Boolean) : () -> Unit {
    /**
     * Captures the state at construction, so a later change is not reflected.
     */
    override fun invoke() { entry.jniOnIsNetworkConnectedResponse(requestId, value) }
}
