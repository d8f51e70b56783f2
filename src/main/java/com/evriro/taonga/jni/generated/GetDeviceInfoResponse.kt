package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class GetDeviceInfoResponse(private val entry: JnioEntry, private val requestId: Int, private val value: String) : () -> Unit {
    /**
     * requestId pairs this reply with its request, and the entry receives both.
     */
    override fun invoke() { entry.jniOnGetDeviceInfoResponse(requestId, value) }
}
