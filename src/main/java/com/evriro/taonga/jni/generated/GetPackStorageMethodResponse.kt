package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class GetPackStorageMethodResponse(private val entry: JnioEntry, private val requestId: Int, private val value: Int) : () -> Unit {
    /**
     * The Int is forwarded as given, with no range check here.
     */
    override fun invoke() { entry.jniOnGetPackStorageMethodResponse(requestId, value) }
}
