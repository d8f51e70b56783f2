package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class IsNeedStartScreenResponse(private val entry: JnioEntry, private val requestId: Int, private val value: Boolean) : () -> Unit {
    /**
     * Invoking more than once calls the entry once for each invoke.
     */
    override fun invoke() { entry.jniOnIsNeedStartScreenResponse(requestId, value) }
}
