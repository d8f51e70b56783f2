package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class GetAvailableMemoryResponse(private val entry: JnioEntry, private val requestId: Int, private val value: Int) : () -> Unit {
    /**
     * The Int is passed unchanged, with no unit conversion here.
     */
    override fun invoke() { entry.jniOnGetAvailableMemoryResponse(requestId, value) }
}
