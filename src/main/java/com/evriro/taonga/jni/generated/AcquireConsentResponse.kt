package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class AcquireConsentResponse(private val entry: JnioEntry, private val requestId: Int, private val value: String) : () -> Unit {
    /**
     * Runs only when invoked, so it can be stored and called later.
     */
    override fun invoke() { entry.jniOnAcquireConsentResponse(requestId, value) }
}
