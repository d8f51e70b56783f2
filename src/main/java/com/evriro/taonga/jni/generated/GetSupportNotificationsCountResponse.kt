package com.evriro.taonga.jni.generated

/** Passes the response value for requestId back through the entry. */
internal class GetSupportNotificationsCountResponse(private val entry: JnioEntry, private val requestId: Int, private val value: Int) : () -> Unit {
    /**
     * Any Int, including zero or a negative value, is forwarded without checking.
     */
    override fun invoke() { entry.jniOnGetSupportNotificationsCountResponse(requestId, value) }
}
