package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class ApplyExplicitConsentResponse(private val entry: JnioEntry, private val requestId: Int, private val value: String) : () -> Unit {
    /**
     * Each invoke sends again, so invoking twice delivers the value twice.
     */
    override fun invoke() { entry.jniOnApplyExplicitConsentResponse(requestId, value) }
}
