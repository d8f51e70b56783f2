package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class RemoveScheduledSessionEndResponse(private val entry: JnioEntry, private val requestId: Int, private val value: String) : () -> Unit {
    /**
     * Each invoke calls the entry again with the same requestId and value.
     */
    override fun invoke() { entry.jniOnRemoveScheduledSessionEndResponse(requestId, value) }
}
