package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class RemoveNotificationsResponse(private val entry: JnioEntry, private val requestId: Int, private val value: String) : () -> Unit {
    /**
     * The captured string is sent on invoke; construction alone calls nothing.
     */
    override fun invoke() { entry.jniOnRemoveNotificationsResponse(requestId, value) }
}
