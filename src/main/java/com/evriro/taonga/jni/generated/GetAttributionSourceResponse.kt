package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class GetAttributionSourceResponse(private val entry: JnioEntry, private val requestId: Int, private val value: String) : () -> Unit {
    /**
     * The string is forwarded as given, with no parsing or validation here.
     */
    override fun invoke() { entry.jniOnGetAttributionSourceResponse(requestId, value) }
}
