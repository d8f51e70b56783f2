package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class NeedToAcquireConsentResponse(private val entry: JnioEntry, private val requestId: Int, private val value: Int) : () -> Unit {
    /**
     * The Int is forwarded as given, with no mapping or range check.
     */
    override fun invoke() { entry.jniOnNeedToAcquireConsentResponse(requestId, value) }
}
