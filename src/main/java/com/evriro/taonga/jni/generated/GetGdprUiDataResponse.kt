package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class GetGdprUiDataResponse(private val entry: JnioEntry, private val requestId: Int, private val value: String) : () -> Unit {
    /**
     * An empty string is forwarded like any other, with no check here.
     */
    override fun invoke() { entry.jniOnGetGdprUiDataResponse(requestId, value) }
}
