package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class GetInitInfoResponse(private val entry: JnioEntry, private val requestId: Int, private val value: String) : () -> Unit {
    /**
     * Construction only captures the arguments; the entry is called on invoke.
     */
    override fun invoke() { entry.jniOnGetInitInfoResponse(requestId, value) }
}
